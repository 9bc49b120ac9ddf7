/*
 * Abstract Serializable root for data beans; it declares no members of its own.
 */
package com.calrovio.live_data.bean;

import java.io.Serializable;

public abstract class BaseBean implements Serializable {

}
