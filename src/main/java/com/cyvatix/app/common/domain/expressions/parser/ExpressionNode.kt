/*
 * Holds one node of a JSON expression tree, with Gson mapping the type, val and args keys.
 */
package com.cyvatix.app.common.domain.expressions.parser

import com.google.gson.annotations.SerializedName

data class ExpressionNode(
    @SerializedName("type") val type: String,
    @SerializedName("val") val value: String,
    @SerializedName("args") val args: List<ExpressionNode>?,
) {}
