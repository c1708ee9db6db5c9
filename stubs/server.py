#!/usr/bin/env python3
# A plain stand-in for the Texas Hold'em game server (not a rebuild of the real one): it answers the
# J2ME client's HTTP requests (log-in, photos, sign-up, bank, rating, leaderboards, levels, tables,
# player search) from state held in memory, so the client can be run and tested locally. The online tables
# (joining, hands with computer players, chat, leaving) run over UDP on the same port number: see UdpServer.
# Start: python3 stubs/server.py [--port 8099] [--key holdem-stand-in] [--seed 7]
# Replies are DataNode bytes: header 0x00, nodes (leaf = type 1..127, value, 0x00; branch = type
# 128..255, children, 0x00), a final 0x00, then optional raw image bytes.
import argparse, binascii, hashlib, random, secrets, signal, struct, sys, threading, time, zlib
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

# (name, small blind, big blind, buy-in) per level id; the rank names follow the same table.
LEVELS = [("Fish", 5, 10, 1000), ("Rookie", 25, 50, 5000), ("Rounder", 50, 100, 10000),
          ("Pro", 100, 200, 20000), ("High-Roller", 200, 400, 40000), ("Legend", 500, 1000, 100000)]
GAME_TYPES = 3            # 0 table play, 1 head-to-head, 2 tournament
TABLES_PER_LEVEL = 3
START_BANK = 5000
PERIODS = [None, 86400, 7 * 86400, 30 * 86400]   # time=0..3: all, 24 h, week, month
NAME_PARTS = (["Ace", "Lucky", "River", "Bluff", "Chip", "Flop", "Turn", "Shark", "Pocket", "Kicker",
               "Dealer", "Allin", "Nuts", "Muck", "Split"],
              ["Sam", "Max", "Joe", "Kim", "Lou", "Ray", "Dee", "Bo", "Vic", "Zed", "Ann", "Gus"])


class Err(Exception):
    """A request the server refuses; the message goes back as leaf 2 with status 1."""


def seats_for(game_type):
    return 2 if game_type == 1 else 6


class State:
    """Everything the server holds: accounts, sessions, ratings, scores, tables and their players.
    Shared by the HTTP handler and by the UDP tables (UdpServer); use `with STATE.lock`."""

    def __init__(self, key, port, seed):
        self.key, self.port, self.host = key, port, "127.0.0.1"
        self.lock = threading.RLock()
        self.accounts = {}        # lower-case name -> dict(name, id, email, phone, bank, photo)
        self.sessions = {}        # session id -> dict(user=lower-case name or None, created)
        self.ratings = []         # (time, user or None, rating)
        self.recommendations = [] # (time, user or None, friend's phone number)
        self.scores = []          # (name, board 0 table / 1 head-to-head, time, amount)
        self.tables = {}          # (game type, level) -> [dict(id, type, level, seats, players)]
        self.bots = []            # names of the computer players
        self.next_user_id = 50     # ids below 50 would read as built-in avatars in the tables' player lists
        rng, now, table_id = random.Random(seed), time.time(), 0   # one number a table, shown +1 in both the list and the search
        for gt in range(GAME_TYPES):
            for lv in range(len(LEVELS)):
                lst = self.tables[(gt, lv)] = []
                for _ in range(TABLES_PER_LEVEL):
                    n = seats_for(gt)
                    bots = [self.new_bot_name(rng) for _ in range(rng.randint(0 if n == 2 else 1, n - 1))]
                    lst.append(dict(id=table_id, type=gt, level=lv, seats=n, players=bots))
                    table_id += 1
                    for b in bots:       # a few past results per computer player
                        buy_in = LEVELS[lv][3]
                        for _ in range(rng.randint(1, 5)):
                            board = 1 if gt == 1 or rng.random() < 0.2 else 0
                            amount = rng.randint(-buy_in // 2, buy_in * 2) // 10 * 10
                            self.scores.append((b, board, now - rng.uniform(0, 60 * 86400), amount))

    def new_bot_name(self, rng):
        while True:
            name = rng.choice(NAME_PARTS[0]) + rng.choice(NAME_PARTS[1]) + str(rng.randint(1, 99))
            if not self.name_taken(name):
                self.bots.append(name)
                return name

    def name_taken(self, name):
        return name.lower() in self.accounts or name.lower() in (b.lower() for b in self.bots)

    def winnings(self, name, board=None, since=None):
        return sum(a for n, b, t, a in self.scores
                   if n == name and (board is None or b == board) and (since is None or t >= since))

    def rank_of(self, account):
        if account is None:
            return "Guest"
        won = self.winnings(account["name"])
        reached = [lv[0] for lv in LEVELS if lv[3] <= won]
        return reached[-1] if reached else LEVELS[0][0]

    def record_score(self, name, board, amount):
        self.scores.append((name, board, time.time(), amount))

    def session(self, q):
        s = self.sessions.get(q.get("sessionid", [""])[0])
        if s is None:
            raise Err("Unknown session.")
        return s

    def account(self, s, required=False):
        a = self.accounts.get(s["user"]) if s["user"] else None
        if a is None and required:
            raise Err("Guest players have no online account. Please sign up first.")
        return a

    def decode_token(self, token):
        """Reverses TokenSigner.createToken: base64 -> hex -> XOR with the key -> 'userName|yyyyMMddHHmmss'."""
        try:
            raw = binascii.unhexlify(binascii.a2b_base64(token.encode("latin-1")))
        except (binascii.Error, ValueError):
            raise Err("Invalid log-in token.")
        k = self.key.encode("latin-1")
        text = bytes(c ^ k[i % len(k)] for i, c in enumerate(raw)).decode("latin-1")
        name, bar, stamp = text.rpartition("|")
        if not bar or len(stamp) != 14 or not stamp.isdigit():
            raise Err("Invalid log-in token.")
        return name


STATE = None   # the one State, made in main()


def png(size, rgb):
    """A size x size PNG filled with one colour (8-bit RGB, no interlace)."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = (b"\0" + bytes(rgb) * size) * size
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def photo_of(account, size):
    h = hashlib.md5(("%d-%d" % (account["id"], account["photo"])).encode()).digest()
    return png(40 if size == 1 else 18, h[:3])


def stamp_of(account):
    return "p%d-%d" % (account["id"], account["photo"]) if account else ""


def pin_of(account):
    """The account's PIN for the avatar site: six digits from its id and name; a guest has none."""
    return "%06d" % (int(hashlib.md5(("%d-%s" % (account["id"], account["name"])).encode()).hexdigest(), 16) % 1000000) if account else ""


def encode(nodes):
    """nodes: list of (type, value) leaves and (type, [children]) branches -> DataNode bytes."""
    out = bytearray()
    for kind, value in nodes:
        out.append(kind)
        if isinstance(value, list):
            out += encode(value)
        else:
            out += str(value).encode("latin-1", "replace").replace(b"\0", b"")
        out.append(0)
    return bytes(out)


def int_arg(q, name, lo, hi):
    try:
        v = int(q.get(name, [""])[0].strip())
    except ValueError:
        v = None
    if v is None or not lo <= v <= hi:
        raise Err("Bad value for '%s': must be %d-%d." % (name, lo, hi))
    return v


# ---- request handlers: each takes (state, query dict) and returns (nodes, tail bytes) ----

def op_login(st, q):
    name = st.decode_token(q.get("token", [""])[0])
    sid = secrets.token_hex(8)
    acc = st.accounts.get(name.lower()) if name else None
    st.sessions[sid] = dict(user=acc["name"].lower() if acc else None, created=time.time())
    return [(3, sid), (5, st.rank_of(acc)), (9, acc["id"] if acc else 0), (10, stamp_of(acc)),
            (11, acc["name"] if acc else ""), (14, acc["bank"] if acc else 0), (15, pin_of(acc))], b""


def op_photos(st, q):
    st.session(q)
    size = int_arg(q, "size", 0, 1)
    ids = []
    for x in ",".join(q.get("users", [])).split(","):
        if x.strip().isdigit() and int(x) not in ids:
            ids.append(int(x))
    by_id = {a["id"]: a for a in st.accounts.values()}
    images = [(i, photo_of(by_id[i], size)) for i in ids if i in by_id]
    return [(4, len(images))] + [(128, [(1, i), (10, len(p))]) for i, p in images], b"".join(p for _, p in images)


def op_create_user(st, q):
    s = st.session(q)
    if st.account(s):
        raise Err("This session already has an account.")
    name = urllib.parse.unquote(q.get("username", [""])[0], encoding="latin-1")
    phone = q.get("phone", [None])[0]
    if not 5 <= len(name) <= 14:
        raise Err("The username must be 5-14 characters.")
    if st.name_taken(name):
        raise Err("The username '%s' is already taken." % name)
    if phone is not None and not (len(phone) == 10 and phone.isdigit()):
        raise Err("The phone number must be 10 digits.")
    acc = dict(name=name, id=st.next_user_id, email=name + "@example.com", phone=phone, bank=START_BANK, photo=1)
    st.next_user_id += 1
    st.accounts[name.lower()] = acc
    s["user"] = name.lower()
    return [(3, name), (7, acc["email"]), (128, [(3, acc["bank"])])], b""


def op_reset_bank(st, q):
    acc = st.account(st.session(q), required=True)
    acc["bank"] = START_BANK
    return [(3, acc["bank"])], b""


def op_rate_game(st, q):
    s = st.session(q)
    st.ratings.append((time.time(), s["user"], int_arg(q, "rating", 1, 10)))
    return [], b""


def op_recommend(st, q):
    s = st.session(q)
    phone = q.get("phone", [""])[0]
    if not (len(phone) == 10 and phone.isdigit()):
        raise Err("The phone number must be 10 digits.")
    st.recommendations.append((time.time(), s["user"], phone))
    return [], b""


def op_get_feedback(st, q):
    """Stand-in only (for tests): the ratings (128), recommendations (129) and sign-up phone numbers (130) it recorded."""
    return ([(128, [(1, u or ""), (3, r)]) for _, u, r in st.ratings]
            + [(129, [(1, u or ""), (3, p)]) for _, u, p in st.recommendations]
            + [(130, [(1, a["name"]), (3, a["phone"])]) for a in st.accounts.values() if a["phone"]]), b""


def op_get_leaderboard(st, q):
    st.session(q)
    board, period = int_arg(q, "leaderboard", 0, 1), PERIODS[int_arg(q, "time", 0, 3)]
    since = time.time() - period if period else None
    played = {n for n, b, t, a in st.scores if b == board and (since is None or t >= since)}
    names = [n for n in [a["name"] for a in st.accounts.values()] + st.bots if n in played]
    rows = sorted(((st.winnings(n, board, since), n) for n in names), key=lambda r: (-r[0], r[1].lower()))[:10]
    return [(131, [(5, len(rows))] + [(128, [(1, n), (3, w)]) for w, n in rows])], b""


def op_get_level_list(st, q):
    acc = st.account(st.session(q), required=True)
    gt = int_arg(q, "gametype", 0, GAME_TYPES - 1)
    lowest = min(lv[3] for lv in LEVELS)
    raised = acc["bank"] < lowest
    if raised:
        acc["bank"] = lowest
    return [(3, "1" if raised else "0"), (5, acc["bank"]), (4, len(LEVELS))] + [
        (128, [(1, i), (2, lv[0]), (3, lv[3]), (4, lv[2]), (5, seats_for(gt))]) for i, lv in enumerate(LEVELS)], b""


def op_get_table_list(st, q):
    st.session(q)
    tables = st.tables[(int_arg(q, "gametype", 0, GAME_TYPES - 1), int_arg(q, "level", 0, len(LEVELS) - 1))]
    return [(3, len(tables))] + [(128, [(1, t["id"]), (3, st.host), (4, str(st.port)), (5, t["seats"]),
                                        (6, len(t["players"])), (8, t["level"])]) for t in tables], b""


def op_find_player(st, q):
    st.session(q)
    name = urllib.parse.unquote(q.get("username", [""])[0], encoding="latin-1")
    for tables in st.tables.values():
        for t in tables:
            if name.lower() in (p.lower() for p in t["players"]):
                return [(128, [(1, t["level"]), (3, st.host), (4, str(st.port)), (5, t["seats"]),
                               (6, len(t["players"])), (7, LEVELS[t["level"]][3]), (8, t["id"]),
                               (9, t["id"]), (10, t["type"])])], b""
    raise Err("Player '%s' was not found." % name)


OPS = {name[3:]: fn for name, fn in globals().items() if name.startswith("op_")}


def parse_query(text):
    """Lenient: no '+' -> space, no %-decoding (callers decode where the client encodes), 'k[]' == 'k'."""
    q = {}
    for part in text.split("&"):
        if part:
            k, _, v = part.partition("=")
            k = k.strip().lower().replace("%5b%5d", "").replace("[]", "")
            q.setdefault(k, []).append(v)
    return q


def handle(path):
    """One request path (with its query) -> reply bytes."""
    route, _, query = path.partition("?")
    segments = [s for s in route.split("/") if s]
    op, q = (segments[-1].lower() if segments else ""), parse_query(query)
    with STATE.lock:
        try:
            if op not in OPS:
                raise Err("Unknown request.")
            nodes, tail = OPS[op](STATE, q)
            nodes = [(1, "0")] + nodes
        except Err as e:
            nodes, tail = [(1, "1"), (2, str(e))], b""
    return b"PH\0" + encode(nodes) + b"\0" + tail


class Handler(BaseHTTPRequestHandler):
    def parse_request(self):
        # A raw space in a query value (the client does not encode) would split the request line.
        words = self.raw_requestline.rstrip(b"\r\n").split(b" ")
        if len(words) > 3 and words[-1].startswith(b"HTTP/"):
            self.raw_requestline = b" ".join([words[0], b"%20".join(words[1:-1]), words[-1]]) + b"\r\n"
        return super().parse_request()

    def do_GET(self):
        body = handle(self.path)
        self.send_response(200)
        self.send_header("Content-Type", "application/octet-stream")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


# ---- the UDP table: the online game itself. Same port number as the HTTP server. ----
# Every datagram starts: short length | int D647CD35 | int AA5C453F | int clock (ms) | byte kind | int sequence.
# Client kind 1 (hello, keep-alive, bye) has nothing more; kind 0 adds short table id | byte seat | payload.
# The server acks every client packet (kind 1: 4 bytes client IP | int client port | int acked sequence) and sends
# its game packets as kind 0: int rising sequence | short table id | byte seat | payload (first byte = message).
import itertools, socket, traceback

MAGIC = (-699937483, -1436793537)
TURN_SECS, IDLE_SECS, SILENT_SECS = 20, 30, 90   # turn timer; idle warning countdown; drop after this much silence
FOLD, CHECK, CALL, BET, RAISE, ALLIN, POSTS = 1, 3, 4, 5, 6, 7, 8


def utf(text):
    """DataOutputStream.writeUTF: 2-byte length + modified UTF-8."""
    b = text.encode("utf-8", "surrogatepass").replace(b"\0", b"\xc0\x80")[:65535]
    return struct.pack(">H", len(b)) + b


def read_utf(data, pos):
    n = struct.unpack_from(">H", data, pos)[0]
    return data[pos + 2:pos + 2 + n].replace(b"\xc0\x80", b"\0").decode("utf-8", "replace")


def rank5(cards):
    """Five cards (suit*13 + rank, rank 0 = deuce) -> (compare key, category 0 high .. 9 royal, ranks best first)."""
    ranks = sorted((c % 13 for c in cards), reverse=True)
    groups = sorted(((ranks.count(r), r) for r in set(ranks)), reverse=True)
    order = [r for n, r in groups for _ in range(n)]
    flush = len({c // 13 for c in cards}) == 1
    high = ranks[0] if len(groups) == 5 and ranks[0] - ranks[4] == 4 else 3 if ranks == [12, 3, 2, 1, 0] else None
    if high is not None:            # the wheel stays A,5,4,3,2: the client reads "ace then five" as five-high
        cat = (9 if high == 12 else 8) if flush else 4
        return (cat, high), cat, order
    cat = 5 if flush else {(4, 1): 7, (3, 2): 6, (3, 1, 1): 3, (2, 2, 1): 2, (2, 1, 1, 1): 1}.get(
        tuple(n for n, r in groups), 0)
    return (cat,) + tuple(order), cat, order


def best_hand(hole, board):
    """Best 5 of the 7 cards -> (key, category, ranks, win bits: 2/1 = hole cards, 64..4 = board cards)."""
    cards = hole + board
    (key, cat, order), ix = max(((rank5([cards[i] for i in ix]), ix) for ix in itertools.combinations(range(7), 5)),
                                key=lambda x: x[0][0])
    return key, cat, order, sum((2, 1, 64, 32, 16, 8, 4)[i] for i in ix)


class Seat:
    def __init__(self, i, name, stack, avatar, conn=None, sid=None, wallet=None):
        self.i, self.name, self.stack, self.avatar, self.conn, self.sid = i, name, stack, avatar, conn, sid
        self.buy_in, self.wallet, self.gone = stack, wallet, False      # wallet: the account (or guest session)
        self.new_hand()

    def new_hand(self):
        self.bet = self.total = self.won = self.last = 0
        self.hole, self.in_hand, self.acted, self.winner, self.best = [], False, False, False, None


class Table:
    """One HTTP-state table (STATE.tables entry) played over UDP: its computer players plus the humans who joined."""

    def __init__(self, udp, info, seed):
        self.udp, self.info, self.id = udp, info, info["id"]
        self.sb, self.bb, self.buy_in = LEVELS[info["level"]][1:]
        self.rng = random.Random(seed * 1000 + self.id)
        self.seats = [None] * 6
        for i, name in enumerate(info["players"][:info["seats"]]):
            self.seats[i] = Seat(i, name, self.buy_in, self.rng.randrange(6))
        self.gen, self.wake, self.action = None, 0, None
        self.phase = self.dealer = self.actor = self.cur_bet = 0
        self.turn, self.face_up, self.board, self.pots, self.winners, self.raise_step = False, False, [], [], [], self.bb

    def humans(self):
        return [s for s in self.seats if s and s.conn and not s.gone]

    def tick(self, now):
        if self.gen is None and self.humans():
            self.gen = self.play()
        while self.gen is not None and now >= self.wake:
            try:
                self.wake = now + next(self.gen)
            except StopIteration:
                self.gen = None

    def play(self):
        while self.humans():
            self.fill()
            yield from self.hand()
        self.fill(False)                  # the last human left: free the seats now, not at the next hand

    def fill(self, grow=True):
        """Between hands: free the seats of those who left, computer players rebuy, and keep at least two players."""
        for i, s in enumerate(self.seats):
            if s and s.gone:
                self.seats[i] = None
            elif s and not s.conn and s.stack <= 0:
                s.stack = self.buy_in
        free = [i for i in range(self.info["seats"]) if self.seats[i] is None]
        if grow and free and sum(1 for s in self.seats if s and s.stack > 0) < 2:
            name = self.udp.st.new_bot_name(self.rng)
            self.info["players"].append(name)
            self.seats[free[0]] = Seat(free[0], name, self.buy_in, self.rng.randrange(6))

    def after(self, i, pred):
        """The first seat after seat i (going round, i itself last) whose player passes pred."""
        return next((j for j in ((i + k) % 6 for k in range(1, 7)) if self.seats[j] and pred(self.seats[j])), i)

    def show(self, phase, pause):
        self.phase = phase
        self.broadcast()
        return pause

    def hand(self):
        for s in filter(None, self.seats):
            s.new_hand()
            s.in_hand = s.stack > 0 and not s.gone
        dealt = [s for s in self.seats if s and s.in_hand]
        if len(dealt) < 2:                # -5 NOTICE (cleared by the next STATE); also keeps the 60 s rule
            self.send_all(b"\xfb" + struct.pack(">i", -1) + utf("Waiting for players..."))
            yield 20
            return
        self.board, self.pots, self.winners, self.face_up, self.turn, self.cur_bet = [], [], [], False, False, 0
        self.dealer = self.after(self.dealer, lambda s: s.in_hand)
        self.send_all(b"\x03" + self.player_list())                       # NEW-HAND
        yield self.show(1, 1)
        sb = self.dealer if len(dealt) == 2 else self.after(self.dealer, lambda s: s.in_hand)
        bb = self.after(sb, lambda s: s.in_hand)
        for s, blind in ((self.seats[sb], self.sb), (self.seats[bb], self.bb)):
            s.bet = min(blind, s.stack)
            s.stack, s.last = s.stack - s.bet, POSTS
        self.cur_bet, self.raise_step = max(s.bet for s in dealt), self.bb
        yield self.show(2, 1)
        deck = self.rng.sample(range(52), 52)
        for s in dealt:
            s.hole = [deck.pop(), deck.pop()]
        yield from self.betting(3, bb)
        for street, n in ((4, 3), (6, 1), (8, 1), (10, 0)):
            self.collect()
            live = [s for s in self.seats if s and s.in_hand]
            self.face_up = self.face_up or street == 10 and len(live) > 1
            yield self.show(street if len(live) > 1 else 11, 1.2)
            if self.phase == 11 or street == 10:
                break
            self.board += [deck.pop() for _ in range(n)]
            yield from self.betting(street + 1, self.dealer)
        if self.phase == 10:
            yield self.show(11, 1.5)
        self.award()
        yield self.show(12, 4)
        for s in filter(None, self.seats):
            s.stack, s.won = s.stack + s.won, 0

    def to_act(self, after):
        """The next seat after `after` that must act in this betting round, or None when the round is over."""
        live = [s for s in self.seats if s and s.in_hand]
        can = [s for s in live if s.stack > 0]
        due = lambda s: s in can and (s.bet < self.cur_bet or not s.acted and len(can) > 1)
        i = self.after(after, due)
        return i if len(live) > 1 and due(self.seats[i]) else None

    def betting(self, phase, after):
        self.phase = phase
        for s in filter(None, self.seats):
            s.acted, s.bet = False, s.bet if phase == 3 else 0
        if phase > 3:
            self.cur_bet, self.raise_step = 0, self.bb
        i = self.to_act(after)
        if i is None:                     # nobody can bet: show the street and go on
            yield self.show(phase, 1.2)
        while i is not None:
            s = self.seats[i]
            self.actor, self.turn, self.action = i, True, None
            self.broadcast()
            if s.conn:                    # a human: wait for ACTION (or LEAVE) until the turn times out
                deadline, amount = time.monotonic() + TURN_SECS, None
                while amount is None:
                    yield max(0.0, deadline - time.monotonic())
                    amount, self.action = -1 if s.gone else self.action, None
                    if amount is None and time.monotonic() >= deadline:
                        amount = 0 if s.bet == self.cur_bet else -1
                        self.udp.idle_warning(s.conn)
                    elif amount is not None and not self.legal(s, amount):
                        self.broadcast(s.conn)          # refused: the same turn again
                        amount = None
            else:
                yield self.rng.uniform(1.0, 2.5)
                amount = self.bot_amount(s)
            self.apply(s, amount)
            i = self.to_act(i)
        self.turn = False

    def legal(self, s, amount):
        need = self.cur_bet - s.bet
        others = any(o is not s and o.in_hand and o.stack > 0 for o in self.seats if o)
        return amount < 0 or amount <= s.stack and (amount == s.stack or amount == need or (
            need < amount and amount - need >= self.raise_step and others))

    def apply(self, s, amount):
        need = self.cur_bet - s.bet
        s.acted = True
        if amount < 0:
            s.in_hand, s.last = False, FOLD
            return
        s.last = ALLIN if amount == s.stack else CHECK if amount == 0 else CALL if amount == need else (
            BET if self.cur_bet == 0 else RAISE)
        if amount > need:
            self.raise_step = max(self.raise_step, amount - need) if s.last == ALLIN else amount - need
            self.cur_bet = s.bet + amount
        s.stack, s.bet = s.stack - amount, s.bet + amount

    def bot_amount(self, s):
        """Simple but legal: mostly check/call, sometimes fold (more often facing a big bet) or raise."""
        need, r = self.cur_bet - s.bet, self.rng.random()
        raise_to = need + self.raise_step * self.rng.choice((1, 1, 2, 3))
        if need > 0 and r < 0.1 + 0.4 * need / (s.stack + need):
            return -1
        if r > 0.85 and self.legal(s, raise_to) and raise_to < s.stack:
            return raise_to
        return min(need, s.stack)

    def options(self, s):
        """Option bits for the actor, as CardPlayer.computeFlags: 1 fold, 4 check, 8 call, 16 bet, 32 raise, 64 all-in."""
        need = self.cur_bet - s.bet
        if need == 0:
            return 4 | (0x40 if s.stack <= self.raise_step else 0x20 if s.bet > 0 else 0x10)
        if s.stack <= need:
            return 1 | 0x40
        others = any(o is not s and o.in_hand and o.stack > 0 for o in self.seats if o)
        return 1 | 8 | (0 if not others else 0x40 if s.stack <= need + self.raise_step else 0x20)

    def collect(self):
        """End of a betting round: bets into the pots (side pots at all-in amounts), the uncalled part returned."""
        seated = [s for s in self.seats if s]
        for s in seated:
            s.total += s.bet
        tops = sorted((s.total for s in seated), reverse=True) + [0]
        top = [s for s in seated if s.total == tops[0]]
        if len(top) == 1 and tops[0] > tops[1]:
            s, back = top[0], tops[0] - tops[1]
            s.total, s.bet = tops[1], max(0, s.bet - back)
            if s.gone:
                s.wallet["bank"] += back          # a player who left gets the uncalled part in the bank
            else:
                s.stack += back
        live = [s for s in seated if s.in_hand]
        self.face_up = self.face_up or len(live) > 1 and len([s for s in live if s.stack > 0]) < 2
        self.pots, prev = [], 0
        for cap in sorted({s.total for s in live if s.stack == 0 and s.total > 0}) + [None]:
            amount = sum((s.total if cap is None else min(s.total, cap)) - min(s.total, prev) for s in seated)
            who = [s.i for s in live if (s.total > prev if cap is None else s.total >= cap)]
            if amount > 0 and self.pots and (not who or who == self.pots[-1][1] or len(self.pots) == 5):
                self.pots[-1][0] += amount
            elif amount > 0:
                self.pots.append([amount, who])
            prev = cap if cap is not None else prev

    def award(self):
        live = [s for s in self.seats if s and s.in_hand]
        showdown = len(live) > 1
        live = live or [s for s in self.seats if s and not s.gone and s.total > 0]   # all left: the payers share
        for s in live if showdown else []:
            s.best = best_hand(s.hole, self.board)
        self.winners = []
        for amount, who in self.pots:
            cands = [self.seats[i] for i in who if self.seats[i] in live] or live
            top = max(s.best[0] for s in cands) if showdown else None
            won = [s for s in cands if top is None or s.best[0] == top]
            if not won:
                continue
            share, odd = divmod(amount, len(won))
            for k, s in enumerate(won):
                s.won, s.winner = s.won + share + (odd if k == 0 else 0), True
            self.winners.append([s.i for s in won])

    def player_list(self):
        seated = [s for s in self.seats if s and not s.gone]
        return bytes([len(seated)]) + b"".join(
            struct.pack(">b", s.i) + utf(s.name) + struct.pack(">ii", s.stack, s.avatar) for s in seated)

    def state(self, me):
        """STATE body, 230 bytes, as seat `me` sees it."""
        order = [i for i in ((self.dealer + k) % 6 for k in range(1, 7)) if self.seats[i] and self.seats[i].in_hand]
        pots = (self.pots or [[0, []]])[:5]
        bits = (4 if self.phase in (4, 6, 8, 10, 11, 12) else 0) | (2 if self.turn else 0) | (1 if self.face_up else 0)
        out = struct.pack(">iBbbbbibi6bb5ib5b", TURN_SECS, bits, self.dealer, self.phase, 6, len(order),
                          self.raise_step, self.actor, self.cur_bet, *(order + [0] * 6)[:6], len(pots) - 1,
                          *([p[0] for p in pots] + [0] * 5)[:5], 0, *(self.board + [-1] * 5)[:5])
        for s in self.seats:
            if s is None or s.gone:
                out += struct.pack(">Biiib2bBb5b", 0, 0, 0, 0, 0, -1, -1, 0, 0, 0, 0, 0, 0, 0)
                continue
            hole = s.hole if s.i == me or self.face_up and s.in_hand else [0, 0]
            hole = hole if s.hole and (s.in_hand or s.i == me) else [-1, -1]
            cat, ranks = (s.best[1], s.best[2]) if s.best else (0, [0] * 5)
            out += struct.pack(">Biiib2bBb5b", 4 | (2 if s.in_hand else 0) | (1 if s.winner else 0), s.stack, s.bet,
                               s.won, s.last, *hole, self.options(s) if self.turn and s.i == self.actor else 0,
                               cat, *ranks)
        for k in range(5):
            won = self.winners[k] if k < len(self.winners) else []
            out += struct.pack(">b6b", len(won), *(won + [0] * 6)[:6])
        return out + bytes(s.best[3] if s and s.best else 0 for s in self.seats)

    def broadcast(self, only=None):
        for s in self.humans():
            if only is None or s.conn is only:
                self.udp.send(s.conn, b"\x01" + self.state(s.i))
        for s in filter(None, self.seats if only is None else []):
            s.last = 0                     # an action label goes out once, as the engine's stage

    def send_all(self, payload):
        for s in self.humans():
            self.udp.send(s.conn, payload)


class Conn:
    def __init__(self, addr):
        self.addr, self.seen, self.heard = addr, set(), time.monotonic()
        self.table, self.seat, self.table_id, self.idle = None, 0, 0, None


class UdpServer:
    def __init__(self, st, port, seed):
        self.st, self.seed, self.conns, self.tables = st, seed, {}, {}
        self.seq = 0    # one rising sequence for all: a client back from a new address keeps the last seq it saw
        self.t0 = time.monotonic()
        self.sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
        self.sock.bind(("127.0.0.1", port))
        self.sock.settimeout(0.05)

    def clock(self):
        return int((time.monotonic() - self.t0) * 1000) & 0x7FFFFFFF

    def send(self, c, payload):
        self.seq += 1
        self.sock.sendto(struct.pack(">hiiiBihb", 22 + len(payload), *MAGIC, self.clock(), 0, self.seq,
                                     c.table_id, c.seat) + payload, c.addr)

    def run(self):
        last_sweep = 0
        while True:
            try:
                data, addr = self.sock.recvfrom(2048)
            except socket.timeout:
                data = None
            except OSError:
                continue                   # e.g. an ICMP "port unreachable" from a client that went away
            with self.st.lock:
                try:
                    if data:
                        self.on_packet(data, addr)
                    now = time.monotonic()
                    for t in self.tables.values():
                        t.tick(now)
                    if now - last_sweep >= 1:
                        last_sweep = now
                        self.sweep(now)
                except Exception:
                    traceback.print_exc()      # report it and keep the other tables going

    def sweep(self, now):
        for c in list(self.conns.values()):
            if c.table and c.idle is not None and now > c.idle:
                self.send(c, b"\xf7" + utf("You have been disconnected due to lack of activity."))   # -9 ERROR
                self.unseat(c)
            elif c.table and now - c.heard > SILENT_SECS:
                self.unseat(c)
            elif not c.table and now - c.heard > 300:
                del self.conns[c.addr]

    def on_packet(self, data, addr):
        if len(data) < 19:
            return
        length, m1, m2, _, kind, seq = struct.unpack_from(">hiiiBi", data)
        if (m1, m2) != MAGIC or not 19 <= length <= len(data):
            return
        c = self.conns.setdefault(addr, Conn(addr))
        c.heard = time.monotonic()
        if kind != 0 and seq == 0:
            c.seen.clear()                 # a new client on this address starts over at 0
        ip = bytes(int(x) for x in addr[0].split("."))
        self.sock.sendto(struct.pack(">hiiiB", 27, *MAGIC, self.clock(), 1) + ip + struct.pack(">ii", addr[1], seq),
                         addr)
        if kind != 0 or length < 23 or seq in c.seen:
            return
        c.seen = {s for s in c.seen if s > seq - 64} | {seq}
        body, msg = data[22:length], struct.unpack_from(">b", data, 22)[0]
        if msg == -10 and len(body) >= 9:
            room, avatar = struct.unpack_from(">hi", body, 1)
            return self.join(c, room, avatar, read_utf(body, 7))
        if c.table is None:
            return
        if msg in (1, -8, 5):
            c.idle = None                             # any of these says the player is still there
        if msg == 1 and len(body) >= 5:
            t = c.table
            if t.turn and t.actor == c.seat and t.seats[c.seat] and t.seats[c.seat].conn is c:
                t.action, t.wake = struct.unpack_from(">i", body, 1)[0], 0
        elif msg == -8 and len(body) >= 3:        # a bare 0xF8 is the client's keep-alive
            text = read_utf(body, 1)[:120]
            if text:
                c.table.send_all(b"\xf8" + struct.pack(">b", c.seat) + utf(text))
        elif msg == -2:
            self.unseat(c)

    def reply(self, c, room, reason):
        c.table_id = room
        self.send(c, b"\xf6\xff" + utf(reason))

    def join(self, c, room, avatar, key):
        st = self.st
        sess = st.sessions.get(key)
        info = next((t for ts in st.tables.values() for t in ts if t["id"] == room), None)
        if sess is None:
            return self.reply(c, room, "Your session has expired. Please log in again.")
        if info is None:
            return self.reply(c, room, "This table does not exist.")
        t = self.tables[room] = self.tables.get(room) or Table(self, info, self.seed)
        acc = st.account(sess)
        name = acc["name"] if acc else "Guest" + key[:4]
        seat = next((s for s in t.seats if s and s.sid == key and not s.gone), None)
        if seat:                                   # the same session again (reconnected): take the seat over
            if seat.conn and seat.conn is not c:
                seat.conn.table = None
            seat.conn, seat.avatar = c, avatar
        else:
            if c.table:
                self.unseat(c)
            wallet = acc or sess
            wallet.setdefault("bank", START_BANK)          # a guest's bank is kept with the session
            free = [i for i in range(info["seats"]) if t.seats[i] is None]
            if wallet["bank"] < t.buy_in:
                return self.reply(c, room, "You need $%d in your online bank for this table." % t.buy_in)
            if not free:
                return self.reply(c, room, "This table is full.")
            wallet["bank"] -= t.buy_in
            seat = t.seats[free[0]] = Seat(free[0], name, t.buy_in, avatar, c, key, wallet)
            info["players"].append(name)
        c.table, c.seat, c.table_id, c.idle = t, seat.i, room, None
        self.send(c, b"\xf6" + struct.pack(">bh", seat.i, room) + t.player_list())
        for s in t.humans():
            if s is not seat:
                self.send(s.conn, b"\x02" + t.player_list())

    def unseat(self, c):
        """LEAVE (or dropped): fold, stack (and any winnings not yet paid) back to the online bank, seat freed."""
        t, c.idle = c.table, None
        s = t.seats[c.seat]
        c.table = None
        if s is None or s.conn is not c:
            return
        back = s.stack + s.won
        s.stack = s.won = 0
        s.in_hand, s.gone, s.conn = False, True, None
        if s.i == t.actor:
            t.wake = 0
        s.wallet["bank"] += back
        if s.name in t.info["players"]:
            t.info["players"].remove(s.name)
        if hasattr(self.st, "record_score"):
            self.st.record_score(s.name, 1 if t.info["type"] == 1 else 0, back - s.buy_in)
        if t.phase in (0, 12):             # between hands; else the seat stays (folded, empty) until the hand ends
            t.seats[s.i] = None
        t.send_all(b"\x02" + t.player_list())

    def idle_warning(self, c):
        if c.idle is None:
            c.idle = time.monotonic() + IDLE_SECS
            self.send(c, b"\x05" + struct.pack(">i", IDLE_SECS) + utf("Are you still there? OK to stay, BACK to leave."))


def start_udp(st, port, seed):
    try:
        udp = UdpServer(st, port, seed)
    except OSError as e:
        sys.exit("stand-in server: cannot listen for UDP on 127.0.0.1:%d: %s" % (port, e))
    threading.Thread(target=udp.run, name="udp-tables", daemon=True).start()


def main():
    global STATE
    ap = argparse.ArgumentParser(description="Stand-in game server for the J2ME Texas Hold'em client.")
    ap.add_argument("--port", type=int, default=8099)
    ap.add_argument("--key", default="holdem-stand-in", help="the MIDlet property Server-Key")
    ap.add_argument("--seed", type=int, default=7, help="seed for the computer players and their scores")
    args = ap.parse_args()
    STATE = State(args.key, args.port, args.seed)
    try:
        httpd = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    except OSError as e:
        sys.exit("stand-in server: cannot listen on 127.0.0.1:%d: %s" % (args.port, e))
    httpd.daemon_threads = True
    start_udp(STATE, args.port, args.seed)   # the UDP tables: same port number, own thread

    def stop(signum, frame):
        raise KeyboardInterrupt
    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)     # also when started in the background (SIGINT ignored there)
    print("stand-in server listening on http://127.0.0.1:%d/" % args.port, flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()
        print("stand-in server stopped", flush=True)


if __name__ == "__main__":
    main()
