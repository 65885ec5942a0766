// Replacement for a network share (SMB2 file server) that the app's share source
// (de.brilaro.vfs.smb.ds.SmbTransaction over jcifs-ng) lists and reads. It runs on loopback and
// serves one folder of the local file system, read-only, as one share, with what jcifs-ng sends
// for that: the negotiate (its SMB1 multi-protocol negotiate answered with the SMB2 wildcard, then
// SMB 2.0.2/2.1), the session setup with raw NTLMSSP (an NTLMv2 response checked against the
// given user and password, or anonymous when the server has no user), tree connects to the share
// and IPC$, create/close, query info, query directory, read, the share enumeration over the
// srvsvc pipe of IPC$ (DCERPC bind and NetrShareEnum, level 1) and logoff/tree disconnect.
// Signing is not offered; other requests are answered with an error. jcifs-ng looks for the share
// enumeration's pipe on the default port whatever port the share's URL names, so a host that the
// app lists needs the server on port 445 (start(445)); 0 takes a free port.
package de.brilaro.vfs.smb.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * Runs a read-only SMB2 file server on loopback over one local folder: start binds the socket and
 * starts a daemon thread for each connection, and each Connection reads length-prefixed frames,
 * answers their compounded requests in order and keeps its own sessions, trees and opens. Unlike
 * Windows or Samba, it negotiates only dialects 2.0.2 and 2.1, authenticates only NTLMv2 carried
 * in raw NTLMSSP, and serves one share plus IPC$, whose srvsvc pipe answers only a bind and
 * NetrShareEnum at level 1.
 */
public class SmbServer {
    // commands
    private static final int NEGOTIATE = 0, SESSION_SETUP = 1, LOGOFF = 2, TREE_CONNECT = 3, TREE_DISCONNECT = 4,
            CREATE = 5, CLOSE = 6, READ = 8, WRITE = 9, IOCTL = 0xB, ECHO = 0xD, QUERY_DIRECTORY = 0xE, QUERY_INFO = 0x10;
    // NT status codes
    private static final int OK = 0, NO_MORE_FILES = 0x80000006, MORE_PROCESSING = 0xC0000016, INVALID_PARAMETER = 0xC000000D,
            NO_SUCH_FILE = 0xC000000F, END_OF_FILE = 0xC0000011, ACCESS_DENIED = 0xC0000022, NAME_NOT_FOUND = 0xC0000034,
            PATH_NOT_FOUND = 0xC000003A, LOGON_FAILURE = 0xC000006D, INVALID_INFO_CLASS = 0xC0000003, NOT_SUPPORTED = 0xC00000BB,
            BAD_NETWORK_NAME = 0xC00000CC, FILE_IS_A_DIRECTORY = 0xC00000BA, NOT_A_DIRECTORY = 0xC0000103, NOT_FOUND = 0xC0000225,
            FILE_CLOSED = 0xC0000128, USER_SESSION_DELETED = 0xC0000203, NETWORK_NAME_DELETED = 0xC00000C9;
    private static final int FSCTL_PIPE_TRANSCEIVE = 0x0011C017, FSCTL_DFS_GET_REFERRALS = 0x00060194;
    private static final int ATTR_DIRECTORY = 0x10, ATTR_ARCHIVE = 0x20, ATTR_NORMAL = 0x80;
    private static final long FILETIME_1970 = 11644473600000L;

    private final Path root;
    private final String share, user, password;
    private final SecureRandom random = new SecureRandom();
    private ServerSocket socket;

    /** Serves folder as share; user null lets anyone in anonymously, else only user with password. */
    public SmbServer(Path folder, String share, String user, String password) throws IOException {
        this.root = folder.toRealPath();
        this.share = share;
        this.user = user;
        this.password = password;
    }

    public synchronized SmbServer start(int port) throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    Thread t = new Thread(() -> new Connection(s).run(), "smb-connection");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "smb-accept");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The host as the app's share source takes it: the address, and the port unless it is 445. */
    public String host() {
        return socket.getInetAddress().getHostAddress() + (port() == 445 ? "" : ":" + port());
    }

    public synchronized void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** An open file, folder or pipe of one connection. */
    private static final class Open {
        final Path path;
        final boolean pipe;
        List<Path> listing;
        int cursor;
        byte[] pipeReply = new byte[0];

        Open(Path path, boolean pipe) {
            this.path = path;
            this.pipe = pipe;
        }
    }

    /** One TCP connection: its sessions, trees and opens; requests are answered in order. */
    private final class Connection {
        private final Socket s;
        private final Map<Long, String> sessions = new HashMap<>(); // id -> user name, null while authenticating
        private final Map<Long, byte[]> challenges = new HashMap<>();
        private final Map<Integer, String> trees = new HashMap<>(); // id -> share name or IPC$
        private final Map<Long, Open> opens = new HashMap<>();
        private long nextSession = 0x1000, nextFile = 1;
        private int nextTree = 1;

        Connection(Socket s) {
            this.s = s;
        }

        void run() {
            try (Socket sock = s) {
                DataInputStream in = new DataInputStream(sock.getInputStream());
                OutputStream out = sock.getOutputStream();
                while (true) {
                    int len = in.readInt() & 0xFFFFFF;
                    byte[] frame = new byte[len];
                    in.readFully(frame);
                    byte[] reply = frame[0] == (byte) 0xFF ? negotiateSmb1() : handleFrame(frame);
                    ByteBuffer head = le(4).order(ByteOrder.BIG_ENDIAN).putInt(reply.length);
                    out.write(head.array());
                    out.write(reply);
                    out.flush();
                }
            } catch (IOException end) {
                // the client closed the connection
            }
        }

        /** SMB1 multi-protocol negotiate: the SMB2 negotiate response with the wildcard dialect. */
        private byte[] negotiateSmb1() {
            ByteBuffer h = header(NEGOTIATE, OK, 0, 1, 0, 0, false);
            return concat(h.array(), negotiateBody(0x02FF));
        }

        private byte[] negotiateBody(int dialect) {
            ByteBuffer b = le(65);
            b.putShort((short) 65).putShort((short) 1).putShort((short) dialect).putShort((short) 0);
            // The server GUID is the share name cut or zero-padded to 16 bytes, so two servers
            // with the same share name report the same GUID, whereas Windows and Samba send a GUID
            // unique to the server.
            b.put(Arrays.copyOf(share.getBytes(StandardCharsets.UTF_8), 16)); // server guid
            b.putInt(0).putInt(65536).putInt(65536).putInt(65536);
            b.putLong(filetime(System.currentTimeMillis())).putLong(0);
            // The security buffer is left empty, so no SPNEGO token names the offered mechanisms,
            // while Windows and Samba send one in their negotiate response.
            b.putShort((short) 128).putShort((short) 0).putInt(0);
            return b.array();
        }

        /** A frame of one or more (compounded) SMB2 requests; the replies go out compounded alike. */
        private byte[] handleFrame(byte[] frame) {
            List<byte[]> replies = new ArrayList<>();
            int off = 0, lastStatus = OK, tree = 0;
            long file = -1, session = 0;
            while (true) {
                ByteBuffer req = ByteBuffer.wrap(frame, off, frame.length - off).slice().order(ByteOrder.LITTLE_ENDIAN);
                int next = req.getInt(20);
                int command = req.getShort(12) & 0xFFFF;
                int credits = Math.max(1, req.getShort(14) & 0xFFFF);
                boolean related = (req.getInt(16) & 4) != 0;
                if (!related || req.getInt(36) != -1) {
                    tree = req.getInt(36);
                }
                if (!related || req.getLong(40) != -1) {
                    session = req.getLong(40);
                }
                Reply r;
                if (related && lastStatus != OK) {
                    r = new Reply(lastStatus, null);
                } else {
                    try {
                        r = handle(command, req, session, tree, related ? file : -1);
                    } catch (RuntimeException e) {
                        r = new Reply(INVALID_PARAMETER, null);
                    }
                }
                session = r.session != 0 ? r.session : session;
                tree = r.tree != 0 ? r.tree : tree;
                file = r.file != -1 ? r.file : file;
                lastStatus = r.status == NO_MORE_FILES ? OK : r.status;
                replies.add(concat(header(command, r.status, req.getLong(24), credits, tree, session, related).array(),
                        r.body != null ? r.body : errorBody()));
                if (next == 0) {
                    return chain(replies, 20);
                }
                off += next;
            }
        }

        private Reply handle(int command, ByteBuffer req, long session, int tree, long relatedFile) {
            switch (command) {
                case NEGOTIATE:
                    return negotiate(req);
                case SESSION_SETUP:
                    return sessionSetup(req, session);
                case ECHO:
                    return new Reply(OK, shortBody(4));
                default:
            }
            if (!sessions.containsKey(session) || sessions.get(session) == null) {
                return new Reply(USER_SESSION_DELETED, null);
            }
            if (command == LOGOFF) {
                sessions.remove(session);
                return new Reply(OK, shortBody(4));
            }
            if (command == TREE_CONNECT) {
                return treeConnect(req);
            }
            String shareName = trees.get(tree);
            if (shareName == null) {
                return new Reply(NETWORK_NAME_DELETED, null);
            }
            if (command == TREE_DISCONNECT) {
                trees.remove(tree);
                return new Reply(OK, shortBody(4));
            }
            if (command == CREATE) {
                return create(req, shareName);
            }
            long fileId = req.getLong(64 + fileIdOffset(command));
            if (fileId == -1) {
                fileId = relatedFile;
            }
            Open open = opens.get(fileId);
            if (open == null) {
                return new Reply(command == IOCTL ? ioctlWithoutFile(req) : FILE_CLOSED, null);
            }
            try {
                switch (command) {
                    case CLOSE:
                        return close(req, fileId, open);
                    case QUERY_DIRECTORY:
                        return queryDirectory(req, open);
                    case QUERY_INFO:
                        return queryInfo(req, open);
                    case READ:
                        return read(req, open);
                    case WRITE:
                        return write(req, open);
                    case IOCTL:
                        return ioctl(req, fileId, open);
                    default:
                        return new Reply(NOT_SUPPORTED, null);
                }
            } catch (IOException e) {
                return new Reply(ACCESS_DENIED, null);
            }
        }

        /** Where the file id stands in the request's body. */
        private int fileIdOffset(int command) {
            return command == QUERY_INFO ? 24 : command == READ || command == WRITE ? 16 : 8;
        }

        private Reply negotiate(ByteBuffer req) {
            int count = req.getShort(64 + 2) & 0xFFFF;
            int chosen = 0;
            for (int i = 0; i < count; i++) {
                int d = req.getShort(64 + 36 + 2 * i) & 0xFFFF;
                if ((d == 0x0202 || d == 0x0210) && d > chosen) {
                    chosen = d;
                }
            }
            if (chosen == 0) {
                return new Reply(NOT_SUPPORTED, null);
            }
            return new Reply(OK, negotiateBody(chosen));
        }

        private Reply sessionSetup(ByteBuffer req, long session) {
            byte[] token = bytes(req, req.getShort(64 + 12) & 0xFFFF, req.getShort(64 + 14) & 0xFFFF);
            ByteBuffer t = ByteBuffer.wrap(token).order(ByteOrder.LITTLE_ENDIAN);
            // Only a bare NTLMSSP token is taken; a SPNEGO-wrapped token fails here with
            // LOGON_FAILURE, whereas Windows and Samba accept SPNEGO.
            if (token.length < 12 || !new String(token, 0, 7, StandardCharsets.US_ASCII).equals("NTLMSSP")) {
                return new Reply(LOGON_FAILURE, null);
            }
            int type = t.getInt(8);
            if (type == 1) {
                long id = nextSession++;
                byte[] challenge = new byte[8];
                random.nextBytes(challenge);
                sessions.put(id, null);
                challenges.put(id, challenge);
                Reply r = new Reply(MORE_PROCESSING, sessionSetupBody(0, challengeMessage(t.getInt(12), challenge)));
                r.session = id;
                return r;
            }
            byte[] challenge = challenges.remove(session);
            if (type != 3 || challenge == null) {
                return new Reply(LOGON_FAILURE, null);
            }
            int flags = t.getInt(60);
            boolean unicode = (flags & 1) != 0;
            byte[] nt = field(token, 20);
            String domain = text(field(token, 28), unicode), name = text(field(token, 36), unicode);
            boolean anonymous = name.isEmpty() && nt.length == 0;
            if (anonymous ? user != null : !(name.equalsIgnoreCase(user) && ntlmv2Matches(nt, name, domain, challenge))) {
                sessions.remove(session);
                return new Reply(LOGON_FAILURE, null);
            }
            sessions.put(session, name);
            return new Reply(OK, sessionSetupBody(anonymous ? 2 : 0, new byte[0]));
        }

        private byte[] sessionSetupBody(int sessionFlags, byte[] token) {
            ByteBuffer b = le(8 + token.length);
            b.putShort((short) 9).putShort((short) sessionFlags).putShort((short) 72).putShort((short) token.length).put(token);
            return token.length == 0 ? concat(b.array(), new byte[1]) : b.array();
        }

        /** NTLMSSP CHALLENGE: the server's challenge and its names as target info. */
        private byte[] challengeMessage(int clientFlags, byte[] challenge) {
            String name = "LOOPBACK";
            byte[] target = name.getBytes(StandardCharsets.UTF_16LE);
            ByteArrayOutputStream info = new ByteArrayOutputStream();
            // The four name pairs all carry the same fixed name and no timestamp pair follows,
            // unlike Windows, which sends its real NetBIOS and DNS names and a timestamp.
            for (int av = 1; av <= 4; av++) {
                info.write(av);
                info.write(0);
                info.write(target.length);
                info.write(0);
                info.write(target, 0, target.length);
            }
            info.write(new byte[4], 0, 4);
            byte[] infoBytes = info.toByteArray();
            int flags = (clientFlags & (0x1 | 0x4 | 0x200 | 0x8000 | 0x80000 | 0x20000000 | 0x40000000 | 0x80000000 | 0x2000000))
                    | 0x1 | 0x200 | 0x20000 | 0x800000;
            ByteBuffer b = le(56 + target.length + infoBytes.length);
            b.put("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII)).putInt(2);
            b.putShort((short) target.length).putShort((short) target.length).putInt(56);
            b.putInt(flags).put(challenge).putLong(0);
            b.putShort((short) infoBytes.length).putShort((short) infoBytes.length).putInt(56 + target.length);
            b.put(new byte[]{6, 1, (byte) 0xb1, 0x1d, 0, 0, 0, 15});
            b.put(target).put(infoBytes);
            return b.array();
        }

        /** NTProofStr = HMAC-MD5(NTOWFv2, server challenge + client blob), NTOWFv2 from the password. */
        private boolean ntlmv2Matches(byte[] nt, String name, String domain, byte[] challenge) {
            // An NT response of 24 bytes or fewer, as NTLMv1 sends, never matches here, while
            // Windows and Samba can accept NTLMv1 when configured to. No session key is derived,
            // so later messages cannot be signed.
            if (nt.length <= 24 || password == null) {
                return false;
            }
            MD4Digest md4 = new MD4Digest();
            byte[] pw = password.getBytes(StandardCharsets.UTF_16LE);
            byte[] ntHash = new byte[16];
            md4.update(pw, 0, pw.length);
            md4.doFinal(ntHash, 0);
            byte[] ntowf = hmac(ntHash, (name.toUpperCase(Locale.ROOT) + domain).getBytes(StandardCharsets.UTF_16LE));
            byte[] blob = Arrays.copyOfRange(nt, 16, nt.length);
            byte[] proof = hmac(ntowf, concat(challenge, blob));
            return Arrays.equals(proof, Arrays.copyOf(nt, 16));
        }

        private Reply treeConnect(ByteBuffer req) {
            String path = text(bytes(req, req.getShort(64 + 4) & 0xFFFF, req.getShort(64 + 6) & 0xFFFF), true);
            String name = path.substring(path.lastIndexOf('\\') + 1);
            boolean ipc = name.equalsIgnoreCase("IPC$");
            if (!ipc && !name.equalsIgnoreCase(share)) {
                return new Reply(BAD_NETWORK_NAME, null);
            }
            int id = nextTree++;
            trees.put(id, ipc ? "IPC$" : share);
            ByteBuffer b = le(16);
            b.putShort((short) 16).put((byte) (ipc ? 2 : 1)).put((byte) 0).putInt(0).putInt(0).putInt(ipc ? 0x001F01FF : 0x001200A9);
            Reply r = new Reply(OK, b.array());
            r.tree = id;
            return r;
        }

        private Reply create(ByteBuffer req, String shareName) {
            int options = req.getInt(64 + 40);
            int disposition = req.getInt(64 + 36);
            String name = text(bytes(req, req.getShort(64 + 44) & 0xFFFF, req.getShort(64 + 46) & 0xFFFF), true).replace('\\', '/');
            Open open;
            if (shareName.equals("IPC$")) {
                if (!name.toLowerCase(Locale.ROOT).endsWith("srvsvc")) {
                    return new Reply(NAME_NOT_FOUND, null);
                }
                open = new Open(null, true);
            } else {
                Path p = root.resolve(name.replaceAll("^/+", "")).normalize();
                if (!p.startsWith(root)) {
                    return new Reply(ACCESS_DENIED, null);
                }
                if (!Files.exists(p)) {
                    return new Reply(Files.isDirectory(p.getParent()) ? NAME_NOT_FOUND : PATH_NOT_FOUND, null);
                }
                if (disposition != 1 && disposition != 3) { // only FILE_OPEN and FILE_OPEN_IF: the share is read-only
                    return new Reply(ACCESS_DENIED, null);
                }
                boolean dir = Files.isDirectory(p);
                if ((options & 1) != 0 && !dir) {
                    return new Reply(NOT_A_DIRECTORY, null);
                }
                if ((options & 0x40) != 0 && dir) {
                    return new Reply(FILE_IS_A_DIRECTORY, null);
                }
                open = new Open(p, false);
            }
            long id = nextFile++;
            opens.put(id, open);
            ByteBuffer b = le(89);
            b.putShort((short) 89).put((byte) 0).put((byte) 0).putInt(1); // FILE_OPENED
            putTimesSizesAttributes(b, open);
            b.putInt(0).putLong(id).putLong(id).putInt(0).putInt(0);
            Reply r = new Reply(OK, b.array());
            r.file = id;
            return r;
        }

        private Reply close(ByteBuffer req, long id, Open open) {
            opens.remove(id);
            boolean postQuery = (req.getShort(64 + 2) & 1) != 0 && !open.pipe;
            ByteBuffer b = le(60);
            b.putShort((short) 60).putShort((short) (postQuery ? 1 : 0)).putInt(0);
            if (postQuery) {
                putTimesSizesAttributes(b, open);
            }
            return new Reply(OK, b.array());
        }

        /** Creation, access, write and change time, allocation size, end of file, attributes. */
        private void putTimesSizesAttributes(ByteBuffer b, Open open) {
            if (open.pipe) {
                b.putLong(0).putLong(0).putLong(0).putLong(0).putLong(4096).putLong(0).putInt(ATTR_NORMAL);
                return;
            }
            try {
                BasicFileAttributes a = Files.readAttributes(open.path, BasicFileAttributes.class);
                long size = a.isDirectory() ? 0 : a.size();
                // The change time repeats the last modified time, whereas NTFS keeps a separate
                // change time.
                b.putLong(filetime(a.creationTime().toMillis())).putLong(filetime(a.lastAccessTime().toMillis()))
                        .putLong(filetime(a.lastModifiedTime().toMillis())).putLong(filetime(a.lastModifiedTime().toMillis()))
                        .putLong((size + 4095) / 4096 * 4096).putLong(size).putInt(a.isDirectory() ? ATTR_DIRECTORY : ATTR_ARCHIVE);
            } catch (IOException e) {
                b.putLong(0).putLong(0).putLong(0).putLong(0).putLong(0).putLong(0).putInt(ATTR_NORMAL);
            }
        }

        /** FileBothDirectoryInformation entries of the folder, "." and ".." first, as many as fit. */
        private Reply queryDirectory(ByteBuffer req, Open open) throws IOException {
            int infoClass = req.get(64 + 2);
            int flags = req.get(64 + 3);
            String pattern = text(bytes(req, req.getShort(64 + 24) & 0xFFFF, req.getShort(64 + 26) & 0xFFFF), true);
            int max = req.getInt(64 + 28);
            if (open.pipe || !Files.isDirectory(open.path)) {
                return new Reply(INVALID_PARAMETER, null);
            }
            // Only FileBothDirectoryInformation is served; classes such as
            // FileIdBothDirectoryInformation, which Windows supports, get INVALID_INFO_CLASS.
            if (infoClass != 3) {
                return new Reply(INVALID_INFO_CLASS, null);
            }
            boolean first = open.listing == null || (flags & 0x11) != 0;
            if (first) {
                String glob = pattern.isEmpty() ? "*" : pattern;
                Pattern match = Pattern.compile(Arrays.stream(glob.split("")).map(c -> c.equals("*") ? ".*" : c.equals("?") ? "." : Pattern.quote(c))
                        .collect(Collectors.joining()), Pattern.CASE_INSENSITIVE);
                List<Path> all = new ArrayList<>();
                all.add(open.path.resolve("."));
                all.add(open.path.resolve(".."));
                try (Stream<Path> children = Files.list(open.path)) {
                    children.sorted().forEach(all::add);
                }
                open.listing = all.stream().filter(p -> match.matcher(p.getFileName().toString()).matches()).collect(Collectors.toList());
                open.cursor = 0;
            }
            if (open.cursor >= open.listing.size()) {
                return new Reply(first ? NO_SUCH_FILE : NO_MORE_FILES, null);
            }
            List<byte[]> found = new ArrayList<>();
            int size = 0;
            while (open.cursor < open.listing.size()) {
                Path p = open.listing.get(open.cursor);
                String fileName = p.getFileName().toString();
                byte[] nameBytes = fileName.getBytes(StandardCharsets.UTF_16LE);
                int start = (size + 7) / 8 * 8;
                if (start + 94 + nameBytes.length > max) {
                    break;
                }
                ByteBuffer all = le(52);
                putTimesSizesAttributes(all, new Open(fileName.equals("..") && open.path.equals(root) ? root : p.normalize(), false));
                ByteBuffer e = le(94 + nameBytes.length);
                e.putInt(0).putInt(0).put(all.array(), 0, 32).putLong(all.getLong(40)).putLong(all.getLong(32)).putInt(all.getInt(48));
                e.putInt(nameBytes.length).putInt(0).put((byte) 0).put((byte) 0).put(new byte[24]).put(nameBytes);
                found.add(e.array());
                size = start + e.capacity();
                open.cursor++;
                if ((flags & 2) != 0) {
                    break;
                }
            }
            byte[] entries = chain(found, 0);
            ByteBuffer b = le(8 + entries.length);
            b.putShort((short) 9).putShort((short) 72).putInt(entries.length).put(entries);
            return new Reply(OK, b.array());
        }

        private Reply queryInfo(ByteBuffer req, Open open) throws IOException {
            // Only FileBasicInformation, FileStandardInformation, FileFsSizeInformation and
            // FileFsFullSizeInformation are answered, and the request's output buffer length is
            // not read. A real server serves more classes and reports a buffer that is too small.
            int infoType = req.get(64 + 2), infoClass = req.get(64 + 3);
            ByteBuffer data;
            if (infoType == 1 && infoClass == 4) { // FileBasicInformation
                data = le(40);
                ByteBuffer all = le(52);
                putTimesSizesAttributes(all, open);
                data.put(all.array(), 0, 32).putInt(all.getInt(48)).putInt(0);
            } else if (infoType == 1 && infoClass == 5) { // FileStandardInformation
                ByteBuffer all = le(52);
                putTimesSizesAttributes(all, open);
                data = le(24);
                // The link count is always 1 and delete-pending always 0, whatever the file system
                // reports.
                data.putLong(all.getLong(32)).putLong(all.getLong(40)).putInt(1).put((byte) 0)
                        .put((byte) ((all.getInt(48) & ATTR_DIRECTORY) != 0 ? 1 : 0)).putShort((short) 0);
            } else if (infoType == 2 && (infoClass == 3 || infoClass == 7)) { // FileFsSizeInformation, FileFsFullSizeInformation
                java.io.File f = root.toFile();
                data = le(infoClass == 3 ? 24 : 32);
                data.putLong(f.getTotalSpace() / 4096).putLong(f.getUsableSpace() / 4096);
                if (infoClass == 7) {
                    data.putLong(f.getUsableSpace() / 4096);
                }
                // Sectors per allocation unit and bytes per sector are fixed at 8 and 512, so a
                // unit is always 4096 bytes, matching the divisions above, whatever the real
                // volume uses.
                data.putInt(8).putInt(512);
            } else {
                return new Reply(INVALID_INFO_CLASS, null);
            }
            byte[] d = data.array();
            ByteBuffer b = le(8 + d.length);
            b.putShort((short) 9).putShort((short) 72).putInt(d.length).put(d);
            return new Reply(OK, b.array());
        }

        private Reply read(ByteBuffer req, Open open) throws IOException {
            int length = req.getInt(64 + 4);
            long offset = req.getLong(64 + 8);
            byte[] data;
            if (open.pipe) {
                data = Arrays.copyOf(open.pipeReply, Math.min(length, open.pipeReply.length));
                open.pipeReply = Arrays.copyOfRange(open.pipeReply, data.length, open.pipeReply.length);
            } else {
                if (Files.isDirectory(open.path)) {
                    return new Reply(INVALID_PARAMETER, null);
                }
                try (RandomAccessFile f = new RandomAccessFile(open.path.toFile(), "r")) {
                    if (offset >= f.length()) {
                        return new Reply(END_OF_FILE, null);
                    }
                    data = new byte[(int) Math.min(length, f.length() - offset)];
                    f.seek(offset);
                    f.readFully(data);
                }
            }
            ByteBuffer b = le(16 + data.length);
            b.putShort((short) 17).put((byte) 80).put((byte) 0).putInt(data.length).putInt(0).putInt(0).put(data);
            return new Reply(OK, b.array());
        }

        /** Writes go to the srvsvc pipe only; the share is read-only. */
        private Reply write(ByteBuffer req, Open open) {
            if (!open.pipe) {
                return new Reply(ACCESS_DENIED, null);
            }
            byte[] data = bytes(req, req.getShort(64 + 2) & 0xFFFF, req.getInt(64 + 4));
            open.pipeReply = concat(open.pipeReply, rpc(data));
            ByteBuffer b = le(16);
            b.putShort((short) 17).putShort((short) 0).putInt(data.length).putInt(0).putInt(0);
            return new Reply(OK, b.array());
        }

        private Reply ioctl(ByteBuffer req, long id, Open open) {
            int code = req.getInt(64 + 4);
            if (code != FSCTL_PIPE_TRANSCEIVE || !open.pipe) {
                return new Reply(NOT_SUPPORTED, null);
            }
            byte[] in = bytes(req, req.getInt(64 + 24), req.getInt(64 + 28));
            byte[] out = rpc(in);
            ByteBuffer b = le(48 + out.length);
            b.putShort((short) 49).putShort((short) 0).putInt(code).putLong(id).putLong(id)
                    .putInt(112).putInt(0).putInt(112).putInt(out.length).putInt(0).putInt(0).put(out);
            return new Reply(OK, b.array());
        }

        /** Ioctls on no file: a DFS referral is answered as not found (this server is no DFS root). */
        private int ioctlWithoutFile(ByteBuffer req) {
            return req.getInt(64 + 4) == FSCTL_DFS_GET_REFERRALS ? NOT_FOUND : NOT_SUPPORTED;
        }

        /** DCERPC over the srvsvc pipe: bind, and NetrShareEnum (opnum 15) at level 1. */
        private byte[] rpc(byte[] pdu) {
            ByteBuffer in = ByteBuffer.wrap(pdu).order(ByteOrder.LITTLE_ENDIAN);
            int type = in.get(2);
            int callId = in.getInt(12);
            // The bind is acknowledged without looking at the offered interfaces or transfer
            // syntaxes, whereas a real server checks each context and can reject it.
            if (type == 11) { // bind -> bind_ack, accepting the first context with NDR
                byte[] port = "\\PIPE\\srvsvc\0".getBytes(StandardCharsets.US_ASCII);
                int pad = (4 - (2 + port.length) % 4) % 4;
                ByteBuffer b = le(16 + 8 + 2 + port.length + pad + 4 + 24);
                rpcHeader(b, 12, callId);
                b.putShort((short) 4280).putShort((short) 4280).putInt(0x12345);
                b.putShort((short) port.length).put(port).put(new byte[pad]);
                b.put((byte) 1).put((byte) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0);
                b.put(new byte[]{0x04, 0x5d, (byte) 0x88, (byte) 0x8a, (byte) 0xeb, 0x1c, (byte) 0xc9, 0x11,
                        (byte) 0x9f, (byte) 0xe8, 0x08, 0x00, 0x2b, 0x10, 0x48, 0x60}).putInt(2);
                return b.array();
            }
            int opnum = in.getShort(22) & 0xFFFF;
            if (type != 0 || opnum != 15) {
                ByteBuffer b = le(32);
                rpcHeader(b, 3, callId);
                // Every request other than NetrShareEnum gets a fault, while a real srvsvc answers
                // many other operations.
                b.putInt(0).putShort((short) 0).put((byte) 0).put((byte) 0).putInt(0x1c010002).putInt(0); // nca_op_rng_error
                return b.array();
            }
            // stub: server name (unique string), level
            int p = 24;
            if (in.getInt(p) != 0) {
                int actual = in.getInt(p + 12);
                p += 16 + actual * 2;
                p = (p + 3) & ~3;
            } else {
                p += 4;
            }
            int level = in.getInt(p);
            ByteArrayOutputStream stub = new ByteArrayOutputStream();
            if (level != 1) {
                ndrLong(stub, level);
                ndrLong(stub, level);
                ndrLong(stub, 0);
                ndrLong(stub, 0);
                ndrLong(stub, 0);
                ndrLong(stub, 124); // ERROR_INVALID_LEVEL
            } else {
                String[][] shares = {{share, "0", "folder " + root.getFileName()}, {"IPC$", String.valueOf(0x80000003), "remote IPC"}};
                ndrLong(stub, 1);
                ndrLong(stub, 1);
                ndrLong(stub, 0x20000); // container
                ndrLong(stub, shares.length);
                ndrLong(stub, 0x20004); // array
                ndrLong(stub, shares.length);
                int ref = 0x20008;
                for (String[] s : shares) {
                    ndrLong(stub, ref++);
                    ndrLong(stub, (int) Long.parseLong(s[1]));
                    ndrLong(stub, ref++);
                }
                for (String[] s : shares) {
                    ndrString(stub, s[0]);
                    ndrString(stub, s[2]);
                }
                ndrLong(stub, shares.length); // total entries
                ndrLong(stub, ref); // resume handle pointer
                ndrLong(stub, 0);
                ndrLong(stub, 0); // WERROR success
            }
            byte[] s = stub.toByteArray();
            ByteBuffer b = le(24 + s.length);
            rpcHeader(b, 2, callId);
            b.putInt(s.length).putShort((short) 0).put((byte) 0).put((byte) 0).put(s);
            return b.array();
        }

        private void rpcHeader(ByteBuffer b, int type, int callId) {
            b.put((byte) 5).put((byte) 0).put((byte) type).put((byte) 3).putInt(0x10).putShort((short) b.capacity()).putShort((short) 0).putInt(callId);
        }
    }

    /** A reply body with its status; session, tree and file are set when the request made them. */
    private static final class Reply {
        final int status;
        final byte[] body;
        long session, file = -1;
        int tree;

        Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    private static ByteBuffer header(int command, int status, long messageId, int credits, int tree, long session, boolean related) {
        ByteBuffer h = le(64);
        h.put((byte) 0xFE).put((byte) 'S').put((byte) 'M').put((byte) 'B').putShort((short) 64).putShort((short) 0);
        h.putInt(status).putShort((short) command).putShort((short) credits).putInt(1 | (related ? 4 : 0)).putInt(0);
        h.putLong(messageId).putInt(0).putInt(tree).putLong(session);
        return h;
    }

    /** Parts padded to 8 bytes, each one's next-offset field (at nextAt) pointing at the following one. */
    private static byte[] chain(List<byte[]> parts, int nextAt) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < parts.size(); i++) {
            byte[] part = parts.get(i);
            int padded = (part.length + 7) / 8 * 8;
            if (i < parts.size() - 1) {
                ByteBuffer.wrap(part).order(ByteOrder.LITTLE_ENDIAN).putInt(nextAt, padded);
                part = Arrays.copyOf(part, padded);
            }
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] errorBody() {
        return new byte[]{9, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    private static byte[] shortBody(int size) {
        return le(4).putShort((short) size).putShort((short) 0).array();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Bytes of the message at an offset counted from its SMB2 header. */
    private static byte[] bytes(ByteBuffer msg, int offset, int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = msg.get(offset + i);
        }
        return b;
    }

    /** An NTLMSSP field (length, max length, offset) at the given place of the message. */
    private static byte[] field(byte[] msg, int at) {
        ByteBuffer b = ByteBuffer.wrap(msg).order(ByteOrder.LITTLE_ENDIAN);
        int len = b.getShort(at) & 0xFFFF, off = b.getInt(at + 4);
        return Arrays.copyOfRange(msg, off, off + len);
    }

    private static String text(byte[] b, boolean unicode) {
        return new String(b, unicode ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key, "HmacMD5"));
            return mac.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long filetime(long millis) {
        return (millis + FILETIME_1970) * 10000;
    }

    private static void ndrLong(ByteArrayOutputStream out, int v) {
        out.write(le(4).putInt(v).array(), 0, 4);
    }

    /** A conformant varying string with its terminating zero, padded to four bytes. */
    private static void ndrString(ByteArrayOutputStream out, String s) {
        byte[] chars = (s + "\0").getBytes(StandardCharsets.UTF_16LE);
        ndrLong(out, s.length() + 1);
        ndrLong(out, 0);
        ndrLong(out, s.length() + 1);
        out.write(chars, 0, chars.length);
        while (out.size() % 4 != 0) {
            out.write(0);
        }
    }
}
