package org.tornevio.map.docs

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The one Room entity of DocDatabase; the documentation itself lives in the shipped tables that
 * DocDao reads.
 */
@Entity(tableName = "room_stub_table")
data class RoomStubEntity(@PrimaryKey val id: Int)
