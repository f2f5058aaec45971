/*
 * Empty marker type. It carries no data, so only its class matters.
 */
package com.melvafen.pack0.modelclasses;

public class DeleteIphemeralChatroomsEvent {

}
