package com.prisarex.thecove;

/**
 * Receives one string result; visible only inside this package.
 */
interface StringCallback {
    void onValue(String value);
}
