/*
 * Mutable holder for one option in LiveVoteInfo.options, with every property defaulted.
 */
package com.teldafen.vote.dot

public data class LiveVoteInfoOption (
        /**
         * 选项id
         */
        public var id :Int = 0,

        /**
         * 选项名称
         */
        public var name :String = "",

        /**
         * 已获得的票数
         */
        public var voteNum :Int = 0
)
