/*
 * Stand-in of the EaseMob chat SDK for the build here (the SDK is not served): the content of a
 * message.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
