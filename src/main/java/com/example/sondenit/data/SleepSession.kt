/*
 * Holds one sleep session's id, name and timestamps, and converts it to and from an org.json
 * JSONObject. A null endedAt marks the session as still active.
 */
package com.example.sondenit.data

import org.json.JSONException
import org.json.JSONObject

data class SleepSession(
    val id: String,
    val displayName: String,
    val startedAt: Long,
    val endedAt: Long?,
    val createdAt: Long
) {
    val isActive: Boolean get() = endedAt == null

    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("displayName", displayName)
        put("startedAt", startedAt)
        // Writing JSONObject.NULL keeps the key present, so the isNull check in fromJson reads it
        // back as null.
        if (endedAt != null) put("endedAt", endedAt) else put("endedAt", JSONObject.NULL)
        put("createdAt", createdAt)
    }

    companion object {
        /**
         * Throws when a required key is missing or has the wrong type.
         */
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): SleepSession = SleepSession(
            id = json.getString("id"),
            displayName = json.getString("displayName"),
            startedAt = json.getLong("startedAt"),
            endedAt = if (json.isNull("endedAt")) null else json.getLong("endedAt"),
            createdAt = json.getLong("createdAt"),
        )
    }
}
