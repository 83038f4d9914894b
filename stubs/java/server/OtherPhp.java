/*
 * Part of the stand-in of the app's server (see StandInServer): other.php.
 */
package server;

class OtherPhp implements StandInServer.Endpoint {

    @Override
    public String handle(StandInServer.Request r) throws Exception {
        switch (r.op) {
            default:
                return Store.reply(99, "unknown op " + r.op);
        }
    }
}
