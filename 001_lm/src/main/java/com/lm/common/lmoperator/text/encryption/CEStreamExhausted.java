package com.lm.common.lmoperator.text.encryption;

import java.io.IOException;

/**
 * Signals that a CE-encoded stream has been exhausted.
 */
public class CEStreamExhausted extends IOException {
}
