/*
 * Empty abstract base that leaves getName to its subclasses.
 */
package com.dratevan.base;

public abstract class NamedBase implements Named {

}
