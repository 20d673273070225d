package com.velreria.smartcar.services

interface ServiceConfig {
    companion object {
        // The licence server; the system property smartcar.host_url points it elsewhere
        val HOST_URL = System.getProperty("smartcar.host_url") ?: "http://203.0.113.10:8081/api/"
    }
}
