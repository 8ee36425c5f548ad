// Stand-in for the old SignalR Java client (not served here): the app only declares a field of
// this type, so it holds no members. Written from its callers, not recalled from the library.
package microsoft.aspnet.signalr.client.hubs;

public class HubConnection {
}
