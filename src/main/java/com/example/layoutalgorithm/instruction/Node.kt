package com.example.layoutalgorithm.instruction

import com.example.layoutalgorithm.data.Picture

/**
 *  Repräsentiert ein Node, in einem Strukturbaum.
 *
 * @param childNum Anzahl der enthaltenen Picture-Objekten
 * @param targetAspectRatio ist die Abmaßverhältnis, das ein Node haben sollte
 * @param parent ist das übergeordnete Node
 * @param splitType ist die Teilungsart für die Kindelemente
 * @param img ist das zugeordnete Picture-Objekt
 * @param leftChild ist der linke Teilbaum des aktuellen Nodes
 * @param rightChild ist der rechte Teilbaum des aktuellen Nodes
 */
class Node(
    var childNum: Int? = null,
    var targetAspectRatio: Float? = null,
    var parent: Node? = null,
    var splitType: SplitType? = null,
    var img: Picture? = null,
    var leftChild: Node? = null,
    var rightChild: Node? = null
) {
    private var currentAspectRatio: Float? = null
    /**
     * Root gets depth 0, each child its parent's depth plus one; the parent must be built before
     * the child, or the !! fails.
     */
    private var depth: Float? = if (parent == null) 0f else (parent!!.depth!! + 1)
    private var level: Int? = null

    /**
     *  Defiert eine initiales AspectRatio für alle Nodes, bei denen diese benötig wird.
     *   Dabei wird es in einer rekursiven Funktion ausgeführt
     */
    val aspectRatio: Float get() {
        if (img != null) {
            // Width over height; a zero height gives infinity or NaN, not an exception.
            currentAspectRatio = img!!.width / img!!.height
            return currentAspectRatio!!
        }
        // Inner nodes need both children; a missing one fails at the !! below.
        val firstSide: Float? = leftChild?.aspectRatio
        val secondSide = rightChild?.aspectRatio
        val res = if (splitType == SplitType.VERTICAL) { // get combined aspect ratio
            // Side by side, widths add at a shared height, so ratios add: 1.5 and 0.5 give 2.0.
            firstSide!! + secondSide!!
        } else {
            (firstSide!! * secondSide!!) / (firstSide + secondSide)
        }
        return res
    }

    /**
     *  Definiert das Level für alle Nodes, bei denen diese benötig wird.
     *   Dabei wird es in einer rekursiven Funktion ausgeführt.
     *
     * @param i Level des aktuellen Nodes
     */
    fun initLevel(i :Int){
        if(img!=null){
            // Only leaves record their level; inner nodes are passed through so children get i+1.
            level=i
        }
        leftChild?.initLevel(i+1)
        rightChild?.initLevel(i+1)

    }

    /**
     *  Setzt bei der Node eine Nachbarerkennung (vertikal oder horizontal) fest
     *
     * @param node aktuelle Node, deren übergeordnete Node geprüft wird
     * @param img aktuelles Bild-Objekt
     * @param checkLeft nach Linksnachbar?
     * @param checkTop nach Obernachbar?
     * @param checkRight nach Rechtsnachbar?
     * @param checkBottom nach Untennachbar?
     */
    private fun checkNeighbor(
        node: Node,
        img: Picture,
        checkLeft: Boolean,
        checkTop: Boolean,
        checkRight: Boolean,
        checkBottom: Boolean
    ) {
        // Reaching the root without a match leaves that neighbor flag unset.
        val parent = node.parent ?: return

        // Each direction climbs on its own: it stops at the first ancestor where this subtree is
        // on the matching side of the matching split, else repeats one level up for that direction
        // alone.
        if (checkLeft) {
            if (parent.rightChild == node && node.parent?.splitType == SplitType.VERTICAL) { // left neighbor
                img.leftNeighbor = true
            } else {
                checkNeighbor(node.parent!!, img, true, false, false, false)
            }
        }
        if (checkRight) {
            if (node.parent?.leftChild == node && node.parent?.splitType == SplitType.VERTICAL) { // right neighbor
                img.rightNeighbor = true
            } else {
                checkNeighbor(node.parent!!, img, false, false, true, false)
            }
        }
        if (checkBottom) {
            if (node.parent?.leftChild == node && node.parent?.splitType == SplitType.HORIZONTAL) { // bottom neighbor
                img.bottomNeighbor = true
            } else {
                checkNeighbor(node.parent!!, img, false, false, false, true)
            }
        }
        if (checkTop) {
            if (node.parent?.rightChild == node && node.parent?.splitType == SplitType.HORIZONTAL) { // top neighbor
                img.topNeighbor = true
            } else {
                checkNeighbor(node.parent!!, img, false, true, false, false)
            }
        }
    }

    /**
     *  Setzt einen Nachbar für jede Node im Baum fest. Dabei wird es in einer rekursiven Funktion ausgeführt.
     *
     * @param node Startknoten; ohne Angabe wird bei diesem Node begonnen
     */
    fun setNeighbor(node: Node? = null){
        if(node != null) {
            if (node.img != null) {
                // Leaves start all four checks; inner nodes must have both children, or the !!
                // below fails.
                checkNeighbor(node, node.img!!, true, true, true, true)
            }else{
                setNeighbor(node.leftChild!!)
                setNeighbor(node.rightChild!!)
            }
        }else{
            setNeighbor(this)
        }
    }

}
