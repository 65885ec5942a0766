package com.brilaro.wiz;

/**
 * Tells a visiting loop whether to keep going; Repack's reader callbacks always return Continue.
 */
public enum VisitResult {
   Continue,Terminate
}
