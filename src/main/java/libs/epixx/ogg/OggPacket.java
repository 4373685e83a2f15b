package libs.epixx.ogg;

import com.jcraft.jogg.Packet;

public class OggPacket extends Packet {
}
