/*
 * Serializable area entry, either a province or a city, with id and name strings.
 */
package com.project.dlcat.utils.area;

import com.project.dlcat.base.BaseBean;

/**
 * 省市
 */
public class AreaBean extends BaseBean {

    public String id;
    public String name;
}
