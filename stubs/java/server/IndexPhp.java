/*
 * Part of the stand-in of the app's server (see StandInServer): index.php.
 */
package server;

class IndexPhp implements StandInServer.Endpoint {

    @Override
    public String handle(StandInServer.Request r) throws Exception {
        switch (r.op) {
            default:
                return Store.reply(99, "unknown op " + r.op);
        }
    }
}
