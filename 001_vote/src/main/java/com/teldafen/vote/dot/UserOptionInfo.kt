/*
 * Mutable per-option counts listed in LiveVoteInfo.userOptionInfos, keyed by optionId, with every
 * property defaulted.
 */
package com.teldafen.vote.dot

data class UserOptionInfo (
        /**
         * 选项id
         */
        public var optionId :Int = 0,

        /**
         * 剩余投票数量
         */
        public var optionRemainingAmount :Int = 0,

        /**
         * 投票数量
         */
        public var voteNum : Int = 0
)
