/*
 * Extends ClientRequest with session-specific elements under a session_request root: server
 * protocol, ticket id, push token, statistics and an affiliate id. The order values 8 to 11 fix
 * the position of the first four elements, while affiliate_id gives none.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "session_request")
public class SessionRequest extends ClientRequest {

    @Element(name = "server_protocol", order = 8)
    private InnerElementString serverProtocol;

    @Element(name = "ticket_id", order = 9)
    private TicketId ticketId;

    @Element(name = "push_token", order = 10)
    private InnerElementString pushToken;

    @Element(name = "statistics", order = 11)
    private SessionStatistics statistics;

    @Element(name = "affiliate_id")
    private InnerElementString scid;

    public InnerElementString getServerProtocol() {
        return serverProtocol;
    }

    public void setServerProtocol(InnerElementString serverProtocol) {
        this.serverProtocol = serverProtocol;
    }

    public SessionStatistics getStatistics() {
        return statistics;
    }

    public void setStatistics(SessionStatistics statistics) {
        this.statistics = statistics;
    }

    /**
     * Returns a TicketId through an InnerElementString return type, which compiles only because
     * TicketId is assignable to InnerElementString.
     */
    public InnerElementString getTicketId() {
        return ticketId;
    }

    public void setTicketId(TicketId ticketId) {
        this.ticketId = ticketId;
    }

    public InnerElementString getPushToken() {
        return pushToken;
    }

    public void setPushToken(InnerElementString pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * Forwards the flag to the ticket only when one is set. Without a ticket the call does
     * nothing, so setTicketId must be called first.
     */
    public void setParentId(boolean parentId) {
        if (this.ticketId != null)
            this.ticketId.setParentId(parentId);
    }

    public void setScid(InnerElementString scid) {
        this.scid = scid;
    }

    public InnerElementString getScid() {
        return this.scid;
    }
}
