/* Stand-in for the customer-service chat SDK's unread-count listener. */
package com.qiyukf.unicorn.api;

public interface UnreadCountChangeListener {
    void onUnreadCountChange(int count);
}
