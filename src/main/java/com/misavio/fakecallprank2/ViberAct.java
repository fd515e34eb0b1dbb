package com.misavio.fakecallprank2;

/**
 * The Viber style's chat screen, which its notification opens.
 */
public class ViberAct extends SkypeAct {
}
