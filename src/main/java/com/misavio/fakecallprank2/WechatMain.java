package com.misavio.fakecallprank2;

/**
 * The WeChat style's chat screen, which its notification opens.
 */
public class WechatMain extends YahooMain {
}
