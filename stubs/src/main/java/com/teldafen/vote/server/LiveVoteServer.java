// Stand-in for the live vote service, which can't be had here: an in-process server that keeps the
// votes of a JSON votes file, answers the vote core's calls in JSON, counts each viewer's votes,
// refuses bad votes with a code and a message, and pushes count changes and vote ends to its
// listeners. A vote runs for its "seconds" from the moment the server is created.
package com.teldafen.vote.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.LongSupplier;

public class LiveVoteServer {
    /** The end reason pushed when the anchor ends a vote. */
    public static final int END_BY_ANCHOR = 1;

    public interface Listener {
        /** A vote's counts changed; voteJson is the vote with the count of each option. */
        void onVoteCounts(String voteJson);

        void onVoteEnd(int voteId, int endReason);
    }

    private static class Option {
        int id;
        String name;
    }

    private static class Vote {
        int id;
        long aid;
        long sid;
        long ssid;
        String title;
        int type;
        int optionNum;
        int seconds;
        List<Option> options = new ArrayList<>();
        transient boolean ended;
        /** The options each uid voted for. */
        transient Map<Long, Set<Integer>> ballots = new HashMap<>();
    }

    private final Gson gson = new Gson();
    private final List<Vote> votes;
    private final LongSupplier clock;
    private final long startMillis;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /** votesJson: an array of votes, each with id, aid, sid, ssid, title, type, optionNum, seconds and options (id, name). */
    public LiveVoteServer(String votesJson) {
        this(votesJson, System::currentTimeMillis);
    }

    /** clock: the time in milliseconds that the votes' seconds are counted by. */
    public LiveVoteServer(String votesJson, LongSupplier clock) {
        votes = gson.fromJson(votesJson, new TypeToken<List<Vote>>() {}.getType());
        this.clock = clock;
        startMillis = clock.getAsLong();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** The running vote of the room and anchor as uid sees it; none: a vote with that sid and expiredRemaining 0. */
    public synchronized String queryVote(long uid, long sid, long aid) {
        for (Vote vote : votes) {
            if (vote.sid == sid && vote.aid == aid && remaining(vote) > 0) {
                return gson.toJson(describe(vote, uid));
            }
        }
        Map<String, Object> none = new LinkedHashMap<>();
        none.put("sid", sid);
        none.put("expiredRemaining", 0);
        return gson.toJson(none);
    }

    /** The room and anchor's votes that have ended or run out of time. */
    public synchronized String queryHistory(long sid, long aid) {
        List<Map<String, Object>> past = new ArrayList<>();
        for (Vote vote : votes) {
            if (vote.sid == sid && vote.aid == aid && remaining(vote) == 0) {
                past.add(describe(vote, 0));
            }
        }
        return gson.toJson(past);
    }

    /** Counts uid's vote for the option, at most one of uid's votes an option; code 0 or a refusal. */
    public synchronized String vote(long uid, int voteId, int optionId, long sid, long aid) {
        Vote vote = null;
        for (Vote candidate : votes) {
            if (candidate.id == voteId && candidate.sid == sid && candidate.aid == aid && remaining(candidate) > 0) {
                vote = candidate;
            }
        }
        if (vote == null) {
            return reply(1, "投票不存在或已结束");
        }
        if (vote.options.stream().noneMatch(option -> option.id == optionId)) {
            return reply(2, "投票选项不存在");
        }
        Set<Integer> mine = vote.ballots.computeIfAbsent(uid, u -> new HashSet<>());
        if (mine.size() >= vote.optionNum) {
            return reply(3, "投票次数已用完");
        }
        if (!mine.add(optionId)) {
            return reply(4, "已经投过该选项");
        }
        String counts = gson.toJson(describe(vote, 0));
        for (Listener listener : listeners) {
            listener.onVoteCounts(counts);
        }
        return reply(0, "ok");
    }

    /** The anchor's running vote id and seconds left, as a status reply; code 1 when none runs. */
    public synchronized String queryStatus(long aid, long sid, long ssid) {
        Vote vote = anchorVote(aid, sid, ssid);
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("code", vote == null ? 1 : 0);
        status.put("msg", vote == null ? "没有进行中的投票" : "ok");
        status.put("voteId", vote == null ? 0 : vote.id);
        status.put("expiredTimeS", vote == null ? 0 : remaining(vote));
        return gson.toJson(status);
    }

    /** Ends the anchor's running vote, which moves it to the past votes and pushes its end. */
    public synchronized String endVote(long aid, long sid, long ssid) {
        Vote vote = anchorVote(aid, sid, ssid);
        if (vote == null) {
            return reply(1, "没有进行中的投票");
        }
        vote.ended = true;
        for (Listener listener : listeners) {
            listener.onVoteEnd(vote.id, END_BY_ANCHOR);
        }
        return reply(0, "ok");
    }

    private Vote anchorVote(long aid, long sid, long ssid) {
        for (Vote vote : votes) {
            if (vote.aid == aid && vote.sid == sid && vote.ssid == ssid && remaining(vote) > 0) {
                return vote;
            }
        }
        return null;
    }

    private int remaining(Vote vote) {
        long elapsed = (clock.getAsLong() - startMillis) / 1000;
        return vote.ended ? 0 : (int) Math.max(0, vote.seconds - elapsed);
    }

    /** The vote with its counts; for a uid other than 0, also that uid's remaining votes and choices. */
    private Map<String, Object> describe(Vote vote, long uid) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", vote.id);
        out.put("aid", vote.aid);
        out.put("sid", vote.sid);
        out.put("ssid", vote.ssid);
        out.put("title", vote.title);
        out.put("type", vote.type);
        out.put("optionNum", vote.optionNum);
        out.put("peopleNum", vote.ballots.values().stream().filter(ballot -> !ballot.isEmpty()).count());
        out.put("expiredRemaining", remaining(vote));
        Set<Integer> mine = vote.ballots.getOrDefault(uid, new HashSet<>());
        List<Map<String, Object>> options = new ArrayList<>();
        List<Map<String, Object>> userOptions = new ArrayList<>();
        for (Option option : vote.options) {
            Map<String, Object> counted = new LinkedHashMap<>();
            counted.put("id", option.id);
            counted.put("name", option.name);
            counted.put("voteNum", vote.ballots.values().stream().filter(ballot -> ballot.contains(option.id)).count());
            options.add(counted);
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("optionId", option.id);
            user.put("optionRemainingAmount", mine.contains(option.id) ? 0 : 1);
            user.put("voteNum", mine.contains(option.id) ? 1 : 0);
            userOptions.add(user);
        }
        out.put("options", options);
        if (uid != 0) {
            out.put("voteRemainingAmount", vote.optionNum - mine.size());
            out.put("userOptionInfos", userOptions);
        }
        return out;
    }

    private String reply(int code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        return gson.toJson(reply);
    }
}
