package com.lorbedex.optimizer.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "notif")
class Notif {

    /**
     * Zero marks an unsaved row; Room assigns the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id = 0

    var name = ""
    var text = ""
    var packageName = ""
    var isChecked = true
    var postTime: Long = 0

    constructor() {

    }

    constructor(name: String, text: String, postTime: Long, packageName: String) {
        this.name = name
        this.text = text
        this.postTime = postTime
        this.packageName = packageName
    }

    /**
     * Equality and hash use only postTime, so two notifs with the same post time collide in sets;
     * hashCode truncates the Long to Int, which stays consistent with equals.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && (other as Notif).postTime == postTime
    }

    override fun hashCode(): Int {
        return postTime.toInt()
    }
}
