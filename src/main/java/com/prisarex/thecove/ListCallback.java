package com.prisarex.thecove;

import java.util.List;

/**
 * Receives a list of strings; visible only inside this package.
 */
interface ListCallback {
    void onValues(List<String> values);
}
