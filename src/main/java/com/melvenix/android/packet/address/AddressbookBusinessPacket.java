/*
 * Builds unsent request packets for address book endpoints. Each static factory creates a fresh
 * GET or POST packet, sets its interface path, puts every parameter in as a string, and returns it
 * for the caller to send. No state is shared between calls, so the factories can be called in any
 * order.
 */
package com.melvenix.android.packet.address;

import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;

public class AddressbookBusinessPacket {
    /**
     * The private constructor blocks instances, since every member is a static factory.
     */
    private AddressbookBusinessPacket() {

    }

    public static HttpClientKDCommonGetPacket getAddressBookEntityById(
            String userId) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        // The id goes into the path rather than a parameter, so "42" yields
        // "/addressbook/42.json". A null id is formatted as the text "null".
        packet.mInterfaceUrl = String.format("/addressbook/%s.json", userId);
        return packet;
    }

    public static HttpClientKDCommonPostPacket saveAddressbookFav(
            String addressBookId) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(
                true);
        // Saving and cancelling a favorite send the same addressBookId key and differ only in this
        // path.
        packet.mInterfaceUrl = "/addressbook/favorite.json";
        packet.mHttpParameters.put("addressBookId", addressBookId);

        return packet;
    }

    public static HttpClientKDCommonPostPacket cancelAddressbookFav(
            String addressBookId) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(
                true);
        packet.mInterfaceUrl = "/addressbook/unfavorite.json";
        packet.mHttpParameters.put("addressBookId", addressBookId);

        return packet;
    }

    public static HttpClientKDCommonGetPacket getAddressbookMember_list(
            int page, int count) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/addressbook/member_list_simple.json";

        // Page and count are sent as decimal strings with no range check, so zero or negative
        // values reach the server unchanged.
        packet.mHttpParameters.put("page", String.valueOf(page));
        packet.mHttpParameters.put("count", String.valueOf(count));

        return packet;
    }

    public static HttpClientKDCommonGetPacket getAddressbookRecently(int page,
                                                                     int count) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/addressbook/recently_contact_simple.json";

        packet.mHttpParameters.put("page", String.valueOf(page));
        packet.mHttpParameters.put("count", String.valueOf(count));

        return packet;
    }

    public static HttpClientKDCommonGetPacket getAddressbookFavorite(int page,
                                                                     int count) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/addressbook/favorite_list_simple.json";

        packet.mHttpParameters.put("page", String.valueOf(page));
        packet.mHttpParameters.put("count", String.valueOf(count));

        return packet;
    }

    public static HttpClientKDCommonGetPacket getAddressbooksearch(
            String query, int page, int count) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();

        // Only the search factories replace a count of zero. For example, ("a", 1, 0) sends
        // count=20, while the list factories above would send count=0. Negative counts are kept.
        if (count == 0) {
            count = 20;
        }
        packet.mInterfaceUrl = "/addressbook/search_simple.json";
        packet.mHttpParameters.put("q", query);
        packet.mHttpParameters.put("page", String.valueOf(page));
        packet.mHttpParameters.put("count", String.valueOf(count));
        return packet;
    }

    public static HttpClientKDCommonGetPacket getAddressbooksearchWithStatus(
            String query, int page, int count) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();

        if (count == 0) {
            count = 20;
        }
        packet.mInterfaceUrl = "/addressbook/search_simple.json";
        packet.mHttpParameters.put("q", query);
        packet.mHttpParameters.put("page", String.valueOf(page));
        packet.mHttpParameters.put("count", String.valueOf(count));
        // This is the same search request to the same path, with one extra flag that
        // String.valueOf(true) turns into the string "true".
        packet.mHttpParameters.put("getblog", String.valueOf(true));
        return packet;
    }

}
