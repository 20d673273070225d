package com.velreria.smartcar.services

interface ServiceConfig {
    companion object {
        val HOST_URL = "http://203.0.113.10:8081/api/"
    }
}
