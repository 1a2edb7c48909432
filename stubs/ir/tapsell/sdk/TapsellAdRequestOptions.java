package ir.tapsell.sdk;

/**
 * Stand-in for the Tapsell SDK's request options; the stand-in has none to set.
 */
public class TapsellAdRequestOptions {
}
