/*
 * Lays out pictures by searching random binary slicing trees whose leaves are pictures: each inner
 * node splits its area side by side or stacked, and the tree whose overall aspect ratio is closest
 * to the target area's ratio is kept. createInstruction resets the instruction and, for a double
 * page without priority, divides the pictures by date between the two sides. For each side,
 * createPageSide picks a framing mode, and createBRIC builds the best tree, turns it into
 * rectangles and merges them into instruction.mapPic. The inherited helpers swapSides, setGaps,
 * centerElements and the force-edge methods then adjust those rectangles. The split and image
 * counters and finalTree are object fields that persist across calls.
 */
package com.example.layoutalgorithm.layout

import com.example.layoutalgorithm.data.Page
import com.example.layoutalgorithm.data.Picture
import com.example.layoutalgorithm.data.Settings
import com.example.layoutalgorithm.instruction.Instruction
import com.example.layoutalgorithm.instruction.Node
import com.example.layoutalgorithm.instruction.Orientation
import com.example.layoutalgorithm.instruction.RectF
import com.example.layoutalgorithm.instruction.SplitType
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.random.Random

class BRICLayout(page: Page, pictures: MutableList<Picture>) : Layout(page, pictures) {
    private var horizontalSplitCount = 0
    private var verticalSplitCount = 0
    private var neutralSplitCount = 0

    private var counterImagesAdded = 0
    /**
     * Set by each createBRIC call that builds a tree, so on a double page it ends up holding the
     * right side's tree.
     */
    private var finalTree: Node? = null

    override fun createInstruction(settings: Settings): Instruction {
        // Replaces the instruction on every call, so placements from an earlier call never carry
        // over into mapPic.
        init(page, settings)
        if (settings.asDoublePage(page) && !settings.priority) {
            val leftSide = mutableListOf<Picture>()
            val rightSide = mutableListOf<Picture>()
            var i = 0
            // Sorts by date; the first pictures.size / 2 (integer division) go left, so with 5
            // pictures 2 go left and 3 go right.
            pictures.sortedBy { it.date }.forEach {
                if (i < pictures.size / 2) leftSide.add(it) else rightSide.add(it)
                i++
            }

            instruction.leftElements = leftSide
            instruction.rightElements = rightSide
            createPageSide(page.getLeftSide(), leftSide, settings)
            createPageSide(page.getRightSide(), rightSide, settings)
        } else {
            createPageSide(page.innerArea, pictures, settings)
        }

        return instruction
    }

    private fun createPageSide(
        pageRect: RectF,
        pics: MutableList<Picture>,
        settings: Settings
    ): RectF {
        var treeRectangle = RectF()

        // Only the first true flag applies: goldenCut, then noEdge, then cornerRect, then border,
        // else the centered default.
        when {
            settings.goldenCut -> {
                treeRectangle = createGoldenCutPageSide(pageRect, pics, settings)
            }
            settings.noEdge -> {
                treeRectangle = createBRIC(pics, pageRect.width(), pageRect.height(), pageRect.left, pageRect.top)
                if (settings.swapHorizontal || settings.swapVertical) {
                    swapSides(pics, treeRectangle)
                }

                // Gaps are only inserted between pictures, so a single picture keeps its full
                // rectangle.
                if (pics.size > 1) {
                    setGaps(pics, settings.gapSize)
                }

                forceEdges(pics, pageRect)
            }
            settings.cornerRect -> {
                // The stamp is a square three gaps wide, used as an inset on every side; with
                // gapSize 10 the tree area loses 30 on each edge, 60 in total per axis.
                val cornerStamp =
                    RectF(0f, 0f, settings.gapSize * 3f, settings.gapSize * 3f)
                val pageRectWithGap = RectF(
                    pageRect.left + cornerStamp.width(),
                    pageRect.top + cornerStamp.height(),
                    pageRect.right - cornerStamp.width(),
                    pageRect.bottom - cornerStamp.height()
                )
                treeRectangle =
                    createBRIC(
                        pics,
                        pageRectWithGap.width(),
                        pageRectWithGap.height(),
                        pageRectWithGap.left,
                        pageRectWithGap.top
                    )
                if (settings.swapHorizontal || settings.swapVertical) {
                    swapSides(pics, treeRectangle)
                }
                if (pics.size > 1) {
                    setGaps(pics, settings.gapSize)
                }

                forceEdges(pics, pageRectWithGap)
            }
            settings.border -> {
                // borderRect's width insets both left and right, and its height insets both top
                // and bottom.
                val borderStamp = settings.borderRect
                val pageRectWithGap = RectF(
                    pageRect.left + borderStamp.width(),
                    pageRect.top + borderStamp.height(),
                    pageRect.right - borderStamp.width(),
                    pageRect.bottom - borderStamp.height()
                )
                treeRectangle =
                    createBRIC(
                        pics,
                        pageRectWithGap.width(),
                        pageRectWithGap.height(),
                        pageRectWithGap.left,
                        pageRectWithGap.top
                    )

                if (settings.swapHorizontal || settings.swapVertical) {
                    swapSides(pics, treeRectangle)
                }

                if (pics.size > 1) {
                    setGaps(pics, settings.gapSize)
                }

                forceEdges(pics, pageRectWithGap)
            }
            else -> {
                treeRectangle = createBRIC(pics, pageRect.width(), pageRect.height(), pageRect.left, pageRect.top)

                if (settings.swapHorizontal || settings.swapVertical) {
                    swapSides(pics, treeRectangle)
                }

                if (pics.size > 1) {
                    setGaps(pics, settings.gapSize)
                }

                // Only this default branch centers the block; the checks below then act on the
                // size of the returned rectangle.
                val centeredRectangle = centerElements(treeRectangle, pageRect, pics)

                val w = centeredRectangle.width()
                val h = centeredRectangle.height()


                // When the rectangle returned by centerElements is narrower than three gaps, the
                // horizontal edges are forced to the page; the check below it does the same
                // vertically for height.
                if (w < settings.gapSize * 3) {
                    forceHorizontalEdges(pics, pageRect)
                }

                if (h < settings.gapSize * 3) {
                    forceVerticalEdges(pics, pageRect)
                }

                // With no gap, an exactly 1-unit-wide result also triggers forcing.
                if (settings.gapSize == 0 && w == 1f) {
                    forceHorizontalEdges(pics, pageRect)
                }

                if (settings.gapSize == 0 && h == 1f) {
                    forceVerticalEdges(pics, pageRect)
                }
            }
        }

        // Returns the used space measured in createBRIC, before swapping, gaps, centering or edge
        // forcing.
        return treeRectangle
    }

    private fun createGoldenCutPageSide(
        pageRect: RectF,
        pics: MutableList<Picture>,
        settings: Settings
    ): RectF {
        // Landscape keeps the full width and portrait keeps the full height; the other axis
        // shrinks to floor(getMajor(...)), and any other orientation shrinks both.
        val treeWidth =
            if (pageRect.orientation == Orientation.LANDSCAPE) pageRect.width() else floor(
                getMajor(pageRect.width())
            )
        val treeHeight =
            if (pageRect.orientation == Orientation.PORTRAIT) pageRect.height() else floor(
                getMajor(pageRect.height())
            )

        val treeRectangle = createBRIC(pics, treeWidth, treeHeight, pageRect.left, pageRect.top)

        if (settings.swapHorizontal || settings.swapVertical) {
            swapSides(pics, treeRectangle)
        }

        if (pics.size > 1) {
            setGaps(pics, settings.gapSize)
        }

        val centeredRectangle = centerElements(treeRectangle, pageRect, pics)

        // Edges are forced only along the long axis, checked on width for every orientation except
        // portrait.
        when (pageRect.orientation) {
            Orientation.LANDSCAPE -> if (centeredRectangle.width() < settings.gapSize * 3) forceHorizontalEdges(
                pics,
                pageRect
            )
            Orientation.PORTRAIT -> if (centeredRectangle.height() < settings.gapSize * 3) forceVerticalEdges(
                pics,
                pageRect
            )
            else -> if (centeredRectangle.width() < settings.gapSize * 3) forceHorizontalEdges(
                pics,
                pageRect
            )
        }

        return treeRectangle
    }


    /**
     * Null width or height falls back to the page's inner area; every call shown here passes both
     * values.
     */
    private fun createBRIC(pics: List<Picture>, width: Float?, height: Float?, left: Float, top: Float): RectF {
        val innerWidth: Float
        val innerHeight: Float
        if (width != null && height != null) {
            innerWidth = width
            innerHeight = height
        } else {
            innerWidth = page.getInnerAreaWidth()
            innerHeight = page.getInnerAreaHeight()
        }
        // The target is width over height, so a 300×200 area aims for a tree ratio of 1.5.
        val aspectRatioTarget: Float = innerWidth / innerHeight
        println("Target: $aspectRatioTarget")
        val tree = generateBestTree(pics, aspectRatioTarget)
        var map = mutableMapOf<Picture, RectF>()
        var h = innerHeight
        var w = innerWidth


        if (tree != null) {
            tree.initLevel(0)
            // Fits the tree's ratio inside the box. If the tree is relatively wider, the height
            // shrinks to floor(w / ratio). Otherwise the width becomes ratio·h, rounded up unless
            // flooring already reaches w: with h = 100, w = 200 and ratio 1.505, 150.5 becomes
            // 151.
            if (tree.aspectRatio * h > w) {
                h = floor(w / tree.aspectRatio)
            } else {
                w = if (floor(tree.aspectRatio * h) < w) ceil(tree.aspectRatio * h) else floor(tree.aspectRatio * h)
            }
            getPlacements(map, tree, left, top, h, w)
            tree.setNeighbor()
            finalTree = tree

        }


        // The used space covers only this call's map, meaning this side's pictures, before they
        // are merged.
        val treeRectangle: RectF = instruction.getUsedSpace(map)

        // Merges into mapPic, so both sides of a double page accumulate in the same instruction.
        map.forEach {
            instruction.mapPic[it.key] = it.value
        }

        return treeRectangle
    }

    private fun init(page: Page, settings: Settings) {
        instruction = Instruction(page, settings)
    }


    // Two-pointer search over nodes sorted by aspect ratio for the pair whose summed ratio is closest to the target.
    private fun findImgPair(target: Float, arrNode: MutableList<Node>): IntArray {
        var sortedArrNode = arrNode
        var bestLow = 0
        var bestHi = sortedArrNode.size - 1
        var low = 0
        var hi = sortedArrNode.size - 1
        // The starting best is the outermost pair, matching the initial bestLow and bestHi.
        var diff = abs(sortedArrNode[low].aspectRatio + sortedArrNode[hi].aspectRatio - target)
        // Moving hi down lowers the sum and moving low up raises it, which relies on ascending
        // ratios; an exact hit returns at once.
        while (low < hi) {
            val l = sortedArrNode[low].aspectRatio
            val h = sortedArrNode[hi].aspectRatio
            val value = l + h
            if (value > target) {
                if (value - target < diff) {
                    bestHi = hi
                    bestLow = low
                    diff = abs(value - target)
                }
                hi--
            } else if (value < target) {
                if (abs(value - target) < diff) {
                    bestHi = hi
                    bestLow = low
                    diff = abs(value - target)
                }
                low++
            } else return intArrayOf(
                low,
                hi
            )
        }
        return intArrayOf(
            bestLow,
            bestHi
        )
    }

    /**
     * Wraps each picture in a one-child leaf and builds a root that carries the full count and the
     * target, then generates and adjusts the tree; it never returns null.
     */
    private fun generateAndAdjustTree(arrPics: List<Picture>, target: Float, tolerance: Double): Node? {
        val arrNode = mutableListOf<Node>()
        arrPics.forEach {
            arrNode.add(Node(1, null, null, null, it, null, null))
        }
        if (arrNode.size > 1) {
            // Ascending ratio order is what findImgPair's two-pointer search relies on.
            arrNode.sortBy { it.aspectRatio }
        }

        val tree = Node(arrNode.size, target, null, null, null, null, null)
        generateTree(arrNode, tree)
        adjustTree(tree, tolerance)
        return tree
    }

    /**
     * Re-chooses split types from the ratios the built tree actually has, walking top-down.
     */
    private fun adjustTree(tree: Node, tolerance: Double) {
        if (tree.img != null) {
            return
        }
        // Since tolerance is below 1, the band is [target·tol, target/tol]: with target 1.5 and
        // tol 0.5, a ratio above 3 becomes HORIZONTAL, a ratio below 0.75 becomes VERTICAL, and
        // anything between keeps its existing split type.
        if (tree.aspectRatio > tree.targetAspectRatio!! / tolerance) {
            tree.splitType = SplitType.HORIZONTAL
            horizontalSplitCount++
        } else if (tree.aspectRatio < tree.targetAspectRatio!! * tolerance) {
            tree.splitType = SplitType.VERTICAL
            verticalSplitCount++

        } else {
            neutralSplitCount++
        }


        // Side by side, each child gets half the width and so half the ratio; otherwise each child
        // gets half the height and so double the ratio. These targets must be set before
        // recursing, because the check above dereferences them.
        if(tree.splitType == SplitType.VERTICAL){
            tree.leftChild!!.targetAspectRatio = tree.targetAspectRatio!!/ 2
            tree.rightChild!!.targetAspectRatio = tree.targetAspectRatio!!/ 2
        } else {
            tree.leftChild!!.targetAspectRatio = tree.targetAspectRatio!!* 2
            tree.rightChild!!.targetAspectRatio = tree.targetAspectRatio!! * 2
        }



        adjustTree(tree.leftChild!!, tolerance)
        adjustTree(tree.rightChild!!, tolerance)

    }


    /**
     * Consumes nodes from arr as it fills the subtree, so every picture is used exactly once when
     * the counts add up.
     */
    private fun generateTree(arr: MutableList<Node>, tree: Node) {
        when (tree.childNum) {
            1 -> {
                if (arr.size > 1) {
                    // Picks the remaining node whose ratio is closest to this node's target; this
                    // sort reorders arr by distance rather than by ratio.
                    arr.sortBy { Math.abs(it.aspectRatio - tree.targetAspectRatio!!) }
                }

                with(arr[0]) {
                    tree.img = this.img
                    arr.remove(this)
                    counterImagesAdded++

                }

            }
            2 -> {
                counterImagesAdded += 2

                // findImgPair returns low < hi, so removing index this[1] first keeps index
                // this[0] valid.
                with(findImgPair(tree.targetAspectRatio!!, arr)) {
                    tree.leftChild = arr[this[0]]
                    tree.rightChild = arr[this[1]]
                    tree.leftChild!!.parent = tree
                    tree.rightChild!!.parent = tree
                    arr.removeAt(this[1])
                    arr.removeAt(this[0])
                }

            }
            else -> {
                // The random split is why repeated calls give different trees, which
                // generateBestTree relies on.
                tree.splitType = if (Random.nextBoolean()) SplitType.VERTICAL else SplitType.HORIZONTAL
                if (tree.splitType == SplitType.VERTICAL) {

                    // The count is split floor/ceil, so 5 becomes 2 on the left and 3 on the
                    // right.
                    tree.leftChild =
                        Node(floor(tree.childNum!! / 2.0).toInt(), tree.targetAspectRatio!!/2  , tree, null, null, null, null)
                    tree.rightChild =
                        Node(ceil(tree.childNum!! / 2.0).toInt(), tree.targetAspectRatio!!/ 2, tree, null, null, null, null)
                } else {
                    tree.leftChild =
                        Node(floor(tree.childNum!! / 2.0).toInt(), tree.targetAspectRatio!!* 2, tree, null, null, null, null)
                    tree.rightChild =
                        Node(ceil(tree.childNum!! / 2.0).toInt(), tree.targetAspectRatio!!* 2, tree, null, null, null, null)
                }
                generateTree(arr, tree.leftChild!!)
                generateTree(arr, tree.rightChild!!)
            }

        }
    }

    private fun generateBestTree(arr: List<Picture>, target: Float, goodEnough: Double = 0.005): Node? {
        if(arr.isEmpty()) return null
        var bestTree: Node? = null
        var bestValue = -1f
        val toleranceList = mutableListOf<Double>()
        // Tolerances run 0.50, 0.52, … 0.70: eleven values.
        for (t in 0..10) {
            toleranceList.add(0.5 + t / 50.0)
        }
        var imprCount = 0
        for (tolerance in toleranceList) {
            // Up to 500 random trees per tolerance, at most 5500 in total. The break leaves only
            // the inner loop, so once the goal is met each later tolerance still builds one tree.
            for (i in 0..499) {
                val tree = generateAndAdjustTree(arr, target, tolerance)!!
                counterImagesAdded = 0
                // A bestValue of -1 means nothing has been kept yet; only strictly better trees
                // replace the best one.
                if (abs(tree.aspectRatio - target) < bestValue || bestValue == -1f) {
                    imprCount++
                    bestValue = abs(tree.aspectRatio - target)
                    bestTree = tree
                }
                if (bestValue < goodEnough) break
            }

        }


        println("$imprCount\tdiff: ${abs((bestTree)!!.aspectRatio - target)}")
        return bestTree
    }

    private fun getPlacements(
        map: MutableMap<Picture, RectF>,
        tree: Node,
        x1: Float,
        y1: Float,
        h: Float,
        w: Float
    ) {
        // Leaves take the whole box. Inner nodes give the left or top child a floored size and the
        // right or bottom child the remainder, so rounding never changes the total width or
        // height.
        if (tree.img != null) {
            val rectF = RectF(x1, y1, x1 + w, y1 + h)
            map[tree.img!!] = rectF
        } else {
            val z = tree.aspectRatio
            val x = tree.leftChild!!.aspectRatio
            // Side by side, the left child's width is h·x: with h = 100 and x = 0.8 it gets width
            // 80, and the right child starts 80 further on with w − 80.
            if (tree.splitType == SplitType.VERTICAL) {
                getPlacements(map, tree.leftChild!!, floor(x1), floor(y1), h, floor(h * x))
                getPlacements(map, tree.rightChild!!, x1 + floor(h * x), floor(y1), h, w - floor(h * x))
            } else {
                // Stacked, the node's width is h·z, so the top child's height is h·z / x: with h =
                // 100, z = 2 and x = 4, the top gets 50 and the bottom gets the remaining 50.
                getPlacements(map, tree.leftChild!!, floor(x1), floor(y1), floor(h * z/ x), floor(w))
                getPlacements(map, tree.rightChild!!, floor(x1), y1 + floor(h * z / x), h - floor(h * z / x), w)
            }
        }
    }

}
