/*
 * Stand-in for the Linphone SDK, which no registry serves: the states of a registration.
 */
package org.linphone.core;

/**
 * Lacks Cleared, which real Linphone has.
 */
public enum RegistrationState {
    None, Progress, Ok, Failed
}
