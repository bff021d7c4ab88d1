/*
 * Immutable configuration holding a single host address for certification mode.
 */
package com.belberen.xdorders.data.certification_mode

data class CertificationModeConfig(
    val hostAddress: String
)
