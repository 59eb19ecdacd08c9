package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The signed-in user's account in one answer: profile, subscription, trial, team, settings and
 * the access objects. The parts are kept as the server's JSON objects; an absent part is null.
 */
@Serializable
data class BulkAccountResponse(
    @SerialName("account") val account: JsonObject? = null,
    @SerialName("subscription") val subscription: JsonObject? = null,
    @SerialName("trial") val trial: JsonObject? = null,
    @SerialName("team") val team: JsonObject? = null,
    @SerialName("settings") val settings: JsonObject? = null,
    @SerialName("access_objects") val accessObjects: List<JsonObject> = emptyList(),
)
