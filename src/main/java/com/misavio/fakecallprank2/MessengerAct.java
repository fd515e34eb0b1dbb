package com.misavio.fakecallprank2;

/**
 * The Messenger style's chat screen, which its notification opens.
 */
public class MessengerAct extends HikeAct {
}
