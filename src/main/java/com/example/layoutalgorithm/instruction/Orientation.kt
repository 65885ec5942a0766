package com.example.layoutalgorithm.instruction

/**
 *  Seitenanordnung der Settings-Daten
 */
enum class Orientation{PORTRAIT, LANDSCAPE, SQUARE}
