/*
 * Fixed set of image labels, each pairing an enum constant with its display text.
 */
package de.obberix.calvin.selection.internal

/**
 * The constant names are upper-case forms of label, so BLEEDED_FACE carries "Bleeded Face".
 */
enum class UsefulLabel(
    val label: String,
) {
    FACE("Face"),
    SMILE("Smile"),
    EYES_OPEN("Eyes open"),
    CROWD("Crowd"),
    BLEEDED_FACE("Bleeded Face"),
    JACKET("Jacket"),
    FUN("Fun"),
    JEANS("Jeans"),
    EATING("Eating"),
    MEAL("Meal"),
    FAST_FOOD("Fast Food"),
    FOOD("Food"),
    CHAIR("Chair"),
    SITTING("Sitting"),
    SKY("Sky"),
    VEHICLE("Vehicle"),
    EYELASH("Eyelash"),
    FLESH("Flesh"),
    MOUTH("Mouth"),
    PILLOW("Pillow"),
    SKIN("Skin"),
    SLEEP("Sleep"),
    ROOM("Room"),
}
