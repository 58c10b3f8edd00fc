/*
 * Carries the full state of one plot for a management panel: labels, item icon, size, centre,
 * owner, price, sale and permission flags, members and the viewer's rights. write and read walk
 * the fields in one fixed order. The icon goes through the item stack codec, and each member is
 * written inline as uuid then name, behind a capped count. With no compact constructor, write
 * handles a null icon and null members itself, and read copies the decoded members into an
 * immutable list.
 */
package net.seltefen.tales.plot.net;

import java.util.ArrayList;
import java.util.List;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_1799;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Serveur → client : état d'un plot pour le panneau de gestion côté client. */
public record PlotPanelPayload(
        String id,
        String factionName, String colorName,
        class_1799 icon,
        int sizeX, int sizeZ,
        String world,
        int centerX, int centerZ,
        String ownerName,
        long price, String currency,
        boolean forSale,
        boolean enter, boolean build, boolean interact, boolean pvp,
        List<Member> members,
        boolean canManage, boolean isOwner,
        boolean hasSnapshot,
        long createdAt,
        boolean isAdmin) implements class_8710 {

    /**
     * write truncates the member list to MAX_MEMBERS and read rejects a larger count, while
     * MAX_STRING caps every string field.
     */
    public static final int MAX_MEMBERS = 256;
    public static final int MAX_STRING = 256;

    public static final class_8710.class_9154<PlotPanelPayload> ID =
            new class_8710.class_9154<>(SeltefenTales.id("plot/panel"));

    public static final class_9139<class_9129, PlotPanelPayload> CODEC =
            class_9139.method_56437(PlotPanelPayload::write, PlotPanelPayload::read);

    /** Membre d'un plot : UUID et pseudo. */
    public record Member(String uuid, String name) {}

    private static void write(class_9129 buf, PlotPanelPayload p) {
        buf.method_10788(p.id(), MAX_STRING);
        buf.method_10788(p.factionName(), MAX_STRING);
        buf.method_10788(p.colorName(), MAX_STRING);
        // A null icon is replaced by class_1799.field_8037, so the stack codec always receives a
        // value.
        class_1799.field_49268.encode(buf, p.icon() == null ? class_1799.field_8037 : p.icon());
        buf.method_10804(p.sizeX());
        buf.method_10804(p.sizeZ());
        buf.method_10788(p.world(), MAX_STRING);
        buf.method_10804(p.centerX());
        buf.method_10804(p.centerZ());
        buf.method_10788(p.ownerName(), MAX_STRING);
        buf.method_10791(p.price());
        buf.method_10788(p.currency(), MAX_STRING);
        buf.method_52964(p.forSale());
        buf.method_52964(p.enter());
        buf.method_52964(p.build());
        buf.method_52964(p.interact());
        buf.method_52964(p.pvp());
        // Null members are sent as an empty list, that is, a count of 0.
        List<Member> members = p.members() == null ? List.of() : p.members();
        // Truncation keeps the first members, so 300 members give a count of 256.
        int count = Math.min(members.size(), MAX_MEMBERS);
        buf.method_10804(count);
        for (int i = 0; i < count; i++) {
            buf.method_10788(members.get(i).uuid(), MAX_STRING);
            buf.method_10788(members.get(i).name(), MAX_STRING);
        }
        buf.method_52964(p.canManage());
        buf.method_52964(p.isOwner());
        buf.method_52964(p.hasSnapshot());
        buf.method_10791(p.createdAt());
        buf.method_52964(p.isAdmin());
    }

    /**
     * Reads every field in write's order. The booleans after the member list must keep their
     * position, or they decode the wrong values.
     */
    private static PlotPanelPayload read(class_9129 buf) {
        String id = buf.method_10800(MAX_STRING);
        String factionName = buf.method_10800(MAX_STRING);
        String colorName = buf.method_10800(MAX_STRING);
        class_1799 icon = class_1799.field_49268.decode(buf);
        int sizeX = buf.method_10816();
        int sizeZ = buf.method_10816();
        String world = buf.method_10800(MAX_STRING);
        int centerX = buf.method_10816();
        int centerZ = buf.method_10816();
        String ownerName = buf.method_10800(MAX_STRING);
        long price = buf.method_10792();
        String currency = buf.method_10800(MAX_STRING);
        boolean forSale = buf.readBoolean();
        boolean enter = buf.readBoolean();
        boolean build = buf.readBoolean();
        boolean interact = buf.readBoolean();
        boolean pvp = buf.readBoolean();
        int count = buf.method_10816();
        // Rejects a received count outside 0 to 256 before allocating the list.
        if (count < 0 || count > MAX_MEMBERS)
            throw new IllegalArgumentException("Nombre de membres invalide : " + count);
        List<Member> members = new ArrayList<>(count);
        for (int i = 0; i < count; i++) members.add(new Member(buf.method_10800(MAX_STRING), buf.method_10800(MAX_STRING)));
        boolean canManage = buf.readBoolean();
        boolean isOwner = buf.readBoolean();
        boolean hasSnapshot = buf.readBoolean();
        long createdAt = buf.method_10792();
        boolean isAdmin = buf.readBoolean();
        // List.copyOf makes the decoded member list immutable.
        return new PlotPanelPayload(id, factionName, colorName, icon, sizeX, sizeZ, world, centerX, centerZ,
                ownerName, price, currency, forSale, enter, build, interact, pvp, List.copyOf(members),
                canManage, isOwner, hasSnapshot, createdAt, isAdmin);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
