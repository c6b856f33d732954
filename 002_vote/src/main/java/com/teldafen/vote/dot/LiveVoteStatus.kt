/*
 * Holds a vote status reply: code, message, vote id and expiry.
 */
package com.teldafen.vote.dot

data class LiveVoteStatus (

    var code: Int,

    var msg: String,

    var voteId: Int,

    var expiredTimeS: Int,

){

}
