/*
 * Empty class with no fields, so an instance holds no data.
 */
package com.melvafen.pack0.modelclasses;

public class PulltoRefreshEvent {

}
