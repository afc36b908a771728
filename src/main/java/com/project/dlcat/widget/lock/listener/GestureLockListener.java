package com.project.dlcat.widget.lock.listener;

/**
 * 手势密码监听
 */
public interface GestureLockListener {

    /** 设置模式：画完手势，gesture为连接的点序号（0-8）依次组成的字符串 */
    void onComplete(String gesture);

    /** 验证模式：手势正确 */
    void onCorrect();

    /** 验证模式：手势错误 */
    void onWrong();
}
