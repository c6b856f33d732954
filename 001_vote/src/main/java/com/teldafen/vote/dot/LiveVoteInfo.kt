/*
 * Mutable holder for one vote, the type ILiveVoteCore returns; every property has a default, so an
 * instance can be built with no arguments. The options and userOptionInfos lists default to null,
 * so readers must handle null as well as empty.
 */
package com.teldafen.vote.dot

/**
 * As a data class, equals, hashCode and copy use all twelve constructor properties, and copy
 * shares the same list instances.
 */
public data class LiveVoteInfo (

        /**
         * 投票id
         */
        public  var id :Int = 0,

        /**
         * 主播的uid
         */
        public  var aid :Long = 0L,

        public var sid :Long = 0L,

        /**
         * 房间号
         */
        public var ssid :Long = 0L,

        /**
         * 投票标题
         */
        public var title :String = "",

        /**
         * 投票类型
         */
        public var type :Int = 0,

        /**
         * 投票人数
         */
        public var peopleNum :Int = 0,

        /**
         * 每次投票机会
         */
        public var optionNum :Int = 0,

        /**
         * 剩余投票次数
         */
        public var voteRemainingAmount :Int = 0,

        /**
         * 剩余时间  如果是新创建的投票id为0的话，则为单位为秒
         */
        public var expiredRemaining :Int = 0,
        /**
         * 投票选项信息
         */
        public var options :List<LiveVoteInfoOption>? = null,
        /**
         * 用户选项相关信息
         */
        public var userOptionInfos :List<UserOptionInfo>? = null
){

    /**
     * Codes the type property may hold; since type defaults to 0, a fresh instance matches
     * neither.
     */
    companion object {
        public const val VOTE_NORMAL_TYPE:Int = 1

        public const val VOTE_ASSIGNATION_TYPE:Int  = 2

    }
}
