/*
 * Stand-in for the Linphone SDK, which no registry serves: one call, moved on by its core.
 */
package org.linphone.core;

public class Call {
    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
        Connected, StreamsRunning, Error, End, Released
    }

    private final Core core;
    private final Address remote;
    final boolean outgoing;
    volatile State state = State.Idle;
    CallParams params;

    Call(Core core, Address remote, boolean outgoing) {
        this.core = core;
        this.remote = remote;
        this.outgoing = outgoing;
    }

    public State getState() {
        return state;
    }

    public Address getRemoteAddress() {
        return remote;
    }

    /** Answers an incoming call: Connected, then StreamsRunning. */
    public void acceptWithParams(CallParams params) {
        this.params = params;
        core.report(this, State.Connected, State.StreamsRunning);
    }

    /** Hangs up, or declines a call still ringing in: End, then Released. */
    public void terminate() {
        core.report(this, State.End, State.Released);
    }
}
