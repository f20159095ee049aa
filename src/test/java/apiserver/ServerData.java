/*
 * Writes test data straight into the running ApiServer's crowd and profile objects, as clients
 * would have left them, and reads likes and visits back for checks. Every method holds the store's
 * lock for its whole body, so a caller that locks the same object never sees a change half made.
 * The readers return copies, so callers can iterate after the lock is released.
 */
package apiserver;

import java.util.List;

/** Test data on the replacement server: crowds as paying and helping would have left them, likes, visits. */
public class ServerData {

    /** A crowd of the organizer's at the shop, with its share text and pictures; its id. */
    public static int start(ApiServer server, Store.User organizer, int shop, double target, List<String> gallery,
            String share) {
        synchronized (server.store) {
            // The crowd's name is "T" plus a fresh store id, for example T42, so names differ from
            // call to call.
            CrowdApi.Crowd crowd = server.crowds.create(organizer.username, shop, "T" + server.store.nextId(), target,
                    gallery);
            crowd.share = share;
            return crowd.id;
        }
    }

    /** The helper has paid shares of the crowd. */
    public static void help(ApiServer server, int crowd, Store.User helper, int shares) {
        synchronized (server.store) {
            // merge adds to any shares the helper already has: 2 and then 3 leaves 5.
            server.crowds.crowd(crowd).players.merge(helper.username, shares, Integer::sum);
        }
    }

    /** The user's comment on the crowd, the newest. */
    public static void comment(ApiServer server, int crowd, Store.User user, String text) {
        synchronized (server.store) {
            CrowdApi.Comment comment = new CrowdApi.Comment();
            comment.id = server.store.nextId();
            comment.username = user.username;
            comment.comment = text;
            comment.created = ApiServer.now();
            // Inserting at index 0 keeps the list newest first.
            server.crowds.crowd(crowd).comments.add(0, comment);
        }
    }

    public static void like(ApiServer server, int crowd, Store.User user) {
        synchronized (server.store) {
            server.crowds.crowd(crowd).likes.add(user.username);
        }
    }

    /** Who likes the crowd, in order. */
    public static java.util.Set<String> likes(ApiServer server, int crowd) {
        synchronized (server.store) {
            // The copy keeps the likes' own iteration order, and the caller can use it outside the
            // lock.
            return new java.util.LinkedHashSet<>(server.crowds.crowd(crowd).likes);
        }
    }

    /** The visitor opened the user's profile, the latest visit. */
    public static void visit(ApiServer server, Store.User visitor, Store.User user) {
        synchronized (server.store) {
            server.profiles.visit(visitor.username, user.username);
        }
    }

    /** Who visited the user's profile, the latest first. */
    public static List<String> visitors(ApiServer server, Store.User user) {
        synchronized (server.store) {
            List<String> visitors = new java.util.ArrayList<>();
            // One entry per visit, so a repeated visitor appears each time, in the order
            // profiles.visits holds them.
            for (ProfileApi.Visit visit : server.profiles.visits) {
                if (visit.user.equals(user.username)) {
                    visitors.add(visit.visitor);
                }
            }
            return visitors;
        }
    }
}
