/*
 * Exception subclass that adds nothing beyond the message passed to its constructor.
 */
package com.teldafen.vote

class VoteError(message: String): Exception(message){
}
