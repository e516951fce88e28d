/*
 * A single shared, replaceable queue of placement details that the debug screen reads.
 */
package com.zalnelia.bluestack.gyrodebug

import com.zalnelia.bluestack.util.PlacementDetails
import java.util.LinkedList
import java.util.Queue

object PlacementQueue {
    var placements: Queue<PlacementDetails> = LinkedList()
}
