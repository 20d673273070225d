/*
 * Status reply from the device endpoints; isSuccess is true only for exactly "success".
 */
package com.velreria.smartcar.services.response

data class BaseResponse(val status: String) {
    fun isSuccess(): Boolean {
        return status == "success"
    }
}
