package MelvaVo;

/**
 * Stand-in for the Pro Medicus context server, a third-party application that is not on this
 * machine and is not rebuilt: it is never reachable and never running, so the integration
 * disables itself as its code says.
 */
public final class ProMedicusServer {

    private ProMedicusServer() {
    }

    public static boolean canConnect() {
        return false;
    }

    public static boolean isRunning() throws IntegrationException {
        return false;
    }
}
