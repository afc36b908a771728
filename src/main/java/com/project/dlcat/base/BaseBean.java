package com.project.dlcat.base;

import java.io.Serializable;

/**
 * bean基类，可作为intent的extra传递
 */
public class BaseBean implements Serializable {
}
