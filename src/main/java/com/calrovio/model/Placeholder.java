/*
 * Empty public class with no fields, constructors or methods declared.
 */
package com.calrovio.model;

public class Placeholder {
}
