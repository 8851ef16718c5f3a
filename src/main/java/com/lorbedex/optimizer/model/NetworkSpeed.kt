/*
 * Mutable speed-test result, all zero until set; Serializable so it can be stored in a Bundle.
 */
package com.lorbedex.optimizer.model

import java.io.Serializable

class NetworkSpeed : Serializable {
    var downloadSpeed: Long = 0
    var uploadSpeed: Long = 0
    var ping: Long = 0
}
