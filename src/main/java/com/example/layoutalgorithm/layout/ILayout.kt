package com.example.layoutalgorithm.layout

import com.example.layoutalgorithm.data.Settings
import com.example.layoutalgorithm.instruction.Instruction

/**
 * Produces the layout for one page from its settings.
 */
interface ILayout {
    /**
     * Create a [Instruction] from inputs.
     *
     * @return Return the output [Instruction]
     */
    fun createInstruction(settings: Settings): Instruction
}
