package com.example.layoutalgorithm.instruction

/**
 *  Aufteilungsmöglichkeit eines Nodes
 */
enum class SplitType {VERTICAL, HORIZONTAL}
