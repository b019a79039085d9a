/*
 * PsSim - a simulated bench power supply: a stand-in for the device (which is not rebuilt here), for
 * running and testing PSCS without hardware. It listens on TCP 127.0.0.1:<port> and answers, as one
 * supply of the given model, what the program sends (the command forms and reply layouts its
 * connect/CmdSet*xxx classes, Connect and FrmPSCS use), with real state: settings, limits,
 * output, presets and selected slot, ITP program / waveform and their run, transit times, range
 * channel, calibration and its password, clock. Readings come from that state and a resistive load.
 *
 * Start from the project root:
 *   java stubs/PsSim.java <model> <port> [load=<ohms, 0 = open>] [pass=<calibration pw>] [addr=<rs485 id>]
 * Models: HCS-2xxx; 3xxx or HCS-3xxx (the text given is the GMOD reply); SDP-2xxx; SDP-3618/3636/3660;
 * NTP6521 (6531, 6561, 66x1) or NTP5xxx; SSP-8080 (8081, 8082); SSP-8160/8162/8320/8322; SSP-9081;
 * KPS-6xxx. Defaults: load=10, pass=1234.
 *
 * A connection may carry one command (Ethernet: the program opens one socket per command) or many
 * (a serial port bridged to it: socat pty,raw,echo=0,link=/tmp/ttyPS tcp:127.0.0.1:<port>). A command
 * ends with "\r", or with a pause of 100 ms or EOF. A frame whose first byte is a control character
 * (not CR/LF, not the RS485 address) is a firmware segment: 2 bytes of length N, then N bytes; once
 * whole it is answered with the byte 0x11. A command that gets no answer closes the connection if it
 * came first and within 500 ms of the connect (the program's one-command socket); on a long-lived
 * stream it just gets no answer. The firmware password is not known here, so it gets no answer.
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.util.*;

public class PsSim {
	static final int HCS2 = 0, HCS3 = 1, SDP2 = 2, SDP3 = 3, KPS = 4, NTP = 5, S80 = 6, S8 = 7, S9 = 8;
	// rating per model number: volts, amps
	static final String TAB = "3100 18 10 3102 36 5 3104 60 2.5 3150 18 15 3200 18 20 3202 36 10 3204 60 5 3300 15 30 "
			+ "3302 30 15 3304 60 8 3400 15 40 3402 30 20 3404 60 10 3600 15 60 3602 30 30 3604 60 15 3618 18.2 21.5 "
			+ "3636 36.2 11.5 3660 60.5 6.5 6100 18.5 11 6102 36.5 5.5 6104 60.5 3 6200 18.5 21 6202 36.5 11 "
			+ "6204 60.5 5.5 6300 16.5 31 6302 32.5 16 6304 60.5 9 6400 16.5 41 6402 32.5 21 6404 60.5 11 6600 16.5 61 "
			+ "6602 32.5 31 6604 60.5 16 6521 20 5 6531 36 3 6561 60 1.6 8160 42.7 10.2 8162 84.7 5.1 8320 42.7 20.4 "
			+ "8322 84.7 10.2 9081 36.4 5.1";
	static final double[] PT = {0.1, 0.4, 0.7, 1.0}; // calibration points, share of max

	static String model, gmod, pass = "1234";
	static int fam, vf, cf, addr = -1, sel, cha, pN = 2, pCyc = 1, pEnd = 2, calStep = -1;
	static double R = 10, VM = 30, IM = 5, uvl, ucl, rv, ri, runCyc;
	static boolean out, remote, sec = true, run, calOn;
	// slots: live setting m[sel]; presets HCS/SDP-2 0..8 (live 9), NTP/KPS/SDP-3 1..3 (live 0),
	// SSP-8 A..D 0..3, SSP-9 0 direct + 1..3; [2] = step time
	static double[][] m = new double[10][3], prog = new double[20][3]; // ITP rows / waveform points: V, A, s
	static int[] dly = new int[6];
	static List<double[]> seg = new ArrayList<>(); // running program: V0, A0, V1, A1, ms
	static long t0;
	static Duration clk = Duration.ZERO;
	static String[] cal = new String[8], calTmp;

	public static void main(String[] a) throws IOException {
		if (a.length < 2) {
			System.err.println("usage: java stubs/PsSim.java <model> <port> [load=<ohms>] [pass=<pw>] [addr=<rs485 id>]");
			System.exit(2);
		}
		model = a[0].toUpperCase();
		for (int k = 2; k < a.length; k++) {
			String v = a[k].substring(a[k].indexOf('=') + 1);
			if (a[k].startsWith("load=")) R = Double.parseDouble(v);
			else if (a[k].startsWith("pass=")) pass = v;
			else if (a[k].startsWith("addr=")) addr = Integer.parseInt(v) & 255;
		}
		String d = model.replaceAll("\\D", "");
		fam = model.startsWith("SDP-3") ? SDP3 : model.startsWith("SDP-2") ? SDP2 : model.startsWith("KPS-6") ? KPS
				: model.startsWith("NTP") ? NTP : model.startsWith("HCS-2") ? HCS2 : model.matches("(HCS-)?3\\d{3}") ? HCS3
				: d.startsWith("80") ? S80 : d.startsWith("8") ? S8 : d.startsWith("9") ? S9 : -1;
		if (fam < 0 || d.length() != 4) {
			System.err.println("unknown model " + model);
			System.exit(2);
		}
		gmod = fam == NTP ? model.replace("-", "") : fam == S80 || fam == S8 ? d : fam == S9 ? "SSP-" + d : model;
		vf = fam <= SDP2 ? 10 : 100;
		cf = fam == HCS3 && "3102/3104/3204".contains(d) || fam == SDP2 ? 100 : fam == HCS2 || fam == HCS3 ? 10
				: fam == NTP || fam == S80 || fam == S9 ? 1000 : 100;
		String[] t = TAB.split(" ");
		String key = fam == NTP ? "65" + d.substring(2) : d;
		for (int k = 0; k < t.length; k += 3)
			if (t[k].equals(key)) {
				VM = Double.parseDouble(t[k + 1]);
				IM = Double.parseDouble(t[k + 2]);
			}
		if (fam == HCS2) IM = 10;
		sel = fam <= SDP2 ? 9 : fam == S9 ? 1 : 0;
		for (double[] r : m) r[2] = 5;
		lim(VM, IM);
		if (fam == S80) chan(0);
		for (double[] r : m) set(r, 5, 1);
		for (int k = 0; k < 8; k++) cal[k] = f(point(k), 2);
		ServerSocket ss = new ServerSocket(Integer.parseInt(a[1]), 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("PsSim " + model + " on 127.0.0.1:" + a[1] + " load=" + R + (addr < 0 ? "" : " addr=" + addr));
		while (true) {
			Socket s = ss.accept();
			new Thread(() -> serve(s)).start();
		}
	}

	static void serve(Socket s) {
		long acc = System.currentTimeMillis(), first = 0;
		int cmds = 0, n = 0;
		byte[] p = new byte[1 << 17], b = new byte[4096];
		try (s) {
			s.setSoTimeout(100);
			s.setTcpNoDelay(true);
			InputStream in = s.getInputStream();
			OutputStream o = s.getOutputStream();
			while (true) {
				int r;
				try {
					r = in.read(b);
				} catch (SocketTimeoutException e) {
					r = 0; // a pause
				}
				if (r > 0) {
					if (first == 0) first = System.currentTimeMillis();
					if (n + r > p.length) n = 0; // garbage: drop it
					System.arraycopy(b, 0, p, n, r);
					n += r;
				}
				while (n > 0) {
					int c0 = p[0] & 255, e = 0, use;
					if (c0 == 13 || c0 == 10) use = 1;
					else if (c0 < 32 && (addr < 0 || c0 != addr && (n < 2 || !(p[1] >= 'A' && p[1] <= 'Z' || p[1] == '*')))) {
						if (n < 2 || n < (use = 2 + (c0 << 8 | p[1] & 255))) { // firmware segment not yet whole
							if (r < 0) n = 0;
							break;
						}
						o.write(0x11);
						o.flush();
						System.out.println("segment of " + (use - 2) + " bytes -> 0x11");
					} else {
						while (e < n && p[e] != 13) e++;
						if (e == n && r > 0) break; // wait for "\r", a pause or EOF
						use = Math.min(e + 1, n);
						String c = new String(p, 0, e, StandardCharsets.ISO_8859_1), rep;
						if (addr >= 0 && (c.isEmpty() || c.charAt(0) != addr)) rep = ""; // another address
						else rep = reply(addr >= 0 ? c.substring(1) : c);
						System.out.println(c.trim() + " -> " + (rep == null ? "(no answer)" : rep.replace("\n", "\\n")));
						if (rep == null && cmds == 0 && first - acc < 500) return; // one-command socket: close
						if (rep != null && !rep.isEmpty()) {
							o.write(rep.getBytes(StandardCharsets.ISO_8859_1));
							o.flush();
						}
						cmds++;
					}
					System.arraycopy(p, use, p, 0, n -= use);
				}
				if (r < 0) return;
			}
		} catch (IOException e) {
		}
	}

	/** The reply to one command, "" for none due, null for a command the supply does not answer. */
	static synchronized String reply(String c) {
		c = c.trim();
		try {
			tick();
			String u = c.toUpperCase(), r;
			if (u.startsWith("CAL:")) return (r = cal(u.split(" ")[0], c.indexOf(' ') < 0 ? "" : c.substring(c.indexOf(' ') + 1).trim())) == null ? null : r + "\n";
			if (fam == SDP3 || fam == KPS) return scpi(c);
			return (r = leg(u)) == null ? null : r + "OK";
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Non-SCPI families: payload without the trailing OK. */
	static String leg(String c) {
		if (fam == SDP2 && c.startsWith("00", 4)) c = c.substring(0, 4) + c.substring(6); // address 00
		String k = c.length() < 4 ? c : c.substring(0, 4), a = c.substring(k.length()), r = "";
		boolean h = fam <= SDP2, s8 = fam == S80 || fam == S8;
		int n = a.isEmpty() ? -1 : a.charAt(0) - '0';
		double[] s = m[sel], q;
		switch (k) {
		case "GMOD": return gmod;
		case "GMAX": return h ? d(VM * vf, 3) + d(IM * cf, 3) : fam == NTP ? i(VM * vf) + ";" + i(IM * cf) : null;
		case "GETS":
			q = h || n < 0 ? s : m[n];
			return h ? d(q[0] * vf, 3) + d(q[1] * cf, 3) : s8 ? d(q[0] * vf, 4) + d(q[1] * cf, 4) : i(q[0] * vf) + ";" + i(q[1] * cf);
		case "GETD":
			q = meas();
			return h ? d(q[0] * 100, 4) + d(q[1] * 100, 4) + (int) q[2] : s8 ? d(q[0] * vf, 4) + d(q[1] * cf, 4) + (int) q[2]
					: fam == NTP ? i(q[0] * vf) + ";" + i(q[1] * cf) + ";" + (int) q[2] + ";" + (out ? 1 : 0) : null;
		case "GDAT":
			if (fam != S9) return null;
			q = meas();
			r = i(q[0] * vf) + ";" + i(q[1] * cf);
			return r + ";" + (int) q[2] + ";" + (run ? 1 : 0) + ";0;" + r;
		case "GETM":
			if (!h) return null;
			for (int j = 0; j < (fam == SDP2 ? 9 : 3); j++) r += d(m[j][0] * vf, 3) + d(m[j][1] * cf, 3);
			return r;
		case "GPAL": return fam == SDP2 ? "0".repeat(66) + (out ? 1 : 0) : null;
		case "GOUT": return (h ? !out : out) ? "1" : "0";
		case "GOVP": return h ? d(uvl * vf, 3) : s8 ? d(uvl * vf, 4) : fam == S9 ? i(uvl * vf) : null;
		case "GOCP": return h ? d(ucl * cf, 3) : s8 ? d(ucl * cf, 4) : fam == S9 ? i(ucl * cf) : null;
		case "GCHA": return fam == S80 ? "" + cha : null;
		case "GABC": return fam >= S80 ? "" + sel : null;
		case "SOVP": lim(num(a) / vf, ucl); return "";
		case "SOCP": lim(uvl, num(a) / cf); return "";
		case "VOLT":
		case "CURR":
			q = s;
			if (!h) {
				q = fam == NTP ? s : m[n]; // NTP: the digit is the program's cached index, the live setting is meant
				a = a.substring(1);
			}
			set(q, k.equals("VOLT") ? num(a) / vf : q[0], k.equals("CURR") ? num(a) / cf : q[1]);
			return "";
		case "SEVC": // V3 A3 flag; flag "0" = on only for an HCS-3 whose GMOD reply says HCS
			if (fam > HCS3) return null;
			set(s, num(a.substring(0, 3)) / vf, num(a.substring(3, a.length() - 1)) / cf);
			out = a.endsWith(fam == HCS3 && gmod.startsWith("HCS") ? "0" : "1");
			return "";
		case "SOUT": out = a.equals(h ? "0" : "1"); return "";
		case "PROM":
			if (!h) return null;
			for (int j = 0; j < 3; j++) set(m[j], num(a.substring(6 * j, 6 * j + 3)) / vf, num(a.substring(6 * j + 3, 6 * j + 6)) / cf);
			return "";
		case "RUNM": if (!h) return null; set(s, m[n][0], m[n][1]); return "";
		case "SETD": // NTP live: 8 digits; preset n (NTP, SSP-9): n + 8 digits
			if (fam != NTP && fam != S9) return null;
			q = s;
			if (a.length() != 8) {
				q = m[n];
				a = a.substring(1);
			}
			set(q, num(a.substring(0, 4)) / vf, num(a.substring(4)) / cf);
			return "";
		case "SVCO":
			if (fam != S9) return null;
			sel = 0;
			set(m[0], num(a.substring(1, 5)) / vf, num(a.substring(5, 9)) / cf);
			out = a.charAt(9) == '1';
			return "";
		case "SABC": if (fam < S80 || n < 0 || n > 3) return null; sel = n; return "";
		case "SSWT": if (fam != S80) return null; m[n][2] = num(a.substring(1)); return "";
		case "SETM":
			if (fam != S8) return null;
			for (int j = 0; j < 3; j++) {
				set(m[j], num(a.substring(11 * j, 11 * j + 4)) / vf, num(a.substring(11 * j + 4, 11 * j + 8)) / cf);
				m[j][2] = num(a.substring(11 * j + 8, 11 * j + 11));
			}
			return "";
		case "SDLT": if (!s8) return null; dly[n] = (int) num(a.substring(1)); return "";
		case "SCHA": if (fam != S80 || n < 0 || n > 2) return null; chan(n); return "";
		case "RUNP":
			if (fam == S9) {
				pN = (int) num(a);
				return "";
			}
			if (!s8) return null;
			int x = n, y = a.charAt(1) - '0'; // hold x, ramp over the transit time, hold y, ramp back; until STOP
			start(0);
			hold(m[x], m[x][2]);
			step(m[x], m[y], dly[2 * (x + y - 1) + (x > y ? 1 : 0)]);
			hold(m[y], m[y][2]);
			step(m[y], m[x], dly[2 * (x + y - 1) + (y > x ? 1 : 0)]);
			return "";
		case "SWCN": if (fam != S9) return null; pCyc = (int) num(a); return "";
		case "SWFP":
			if (fam != S9) return null;
			prog[(int) num(a.substring(0, 2)) - 1] = new double[] {num(a.substring(2, 6)) / vf, 0, num(a.substring(6))};
			return "";
		case "RPOI":
			if (fam != S9) return null;
			pN = (int) num(a);
			start(pCyc);
			for (int j = 0; j < pN; j++) hold(new double[] {prog[j][0], s[1]}, prog[j][2]);
			return "";
		case "STOP": if (fam < S80) return null; run = false; return "";
		case "ENDS": remote = false; return "";
		case "SESS": remote = true; return "";
		case "OUTC": return fam == HCS3 ? "" : null;
		case "GALL":
			if (fam == S9) {
				r = sel + ";0;" + (out ? 1 : 0) + ";0;" + i(uvl * vf) + ";" + i(ucl * cf) + ";0;0;" + sel;
				for (int j = 0; j < 4; j++) r += ";" + i(m[j][0] * vf) + ";" + i(m[j][1] * cf);
				r += ";" + pCyc + ";" + pN;
				for (int j = 0; j < 10; j++) r += ";" + i(prog[j][0] * vf) + ";" + i(prog[j][2]);
				return r + ";0;0";
			}
			if (!s8) return null;
			r = "" + sel + (fam == S80 ? cha : 0) + d(uvl * vf, 4) + d(ucl * cf, 4) + (out ? 1 : 0);
			for (int j = 0; j < 3; j++) r += d(m[j][2], 3);
			for (int j = 0; j < 6; j++) r += d(dly[j], 2);
			if (fam == S8) r += "0000";
			for (int j = 0; j < (fam == S80 ? 3 : 4); j++) r += d(m[j][0] * vf, 4) + d(m[j][1] * cf, 4);
			return r;
		}
		return null;
	}

	/** SCPI families (SDP-3, KPS-6): one "\n" line for queries, "" for the rest. */
	static String scpi(String c) {
		String ans = null, par = "";
		for (String p : c.split(";")) {
			p = p.trim();
			int sp = p.indexOf(' ');
			String h = sp < 0 ? p : p.substring(0, sp), a = sp < 0 ? "" : p.substring(sp + 1).trim();
			boolean q = h.endsWith("?");
			h = norm(q ? h.substring(0, h.length() - 1) : h);
			if (!p.startsWith(":") && !h.startsWith("*") && !par.isEmpty()) h = par + ":" + h; // relative to the previous node
			par = h.lastIndexOf(':') < 0 ? "" : h.substring(0, h.lastIndexOf(':'));
			String r = sc(h, a, q);
			if (r == null) return null;
			if (q) ans = ans == null ? r : ans + ";" + r;
		}
		return ans == null ? "" : ans + "\n";
	}

	/** Header in short form: SYSTem:PRESet1 -> SYST:PRES1. */
	static String norm(String h) {
		StringBuilder b = new StringBuilder();
		for (String w : h.toUpperCase().replaceFirst("^:", "").split(":")) {
			String l = w.replaceAll("\\d+$", ""), n = w.substring(l.length());
			if (l.length() > 4) l = l.substring(0, "AEIOU".indexOf(l.charAt(3)) >= 0 ? 3 : 4);
			b.append(b.length() > 0 ? ":" : "").append(l).append(n);
		}
		return b.toString();
	}

	static String sc(String h, String a, boolean q) {
		String w = h.replaceAll("\\d+$", "");
		int n = w.length() < h.length() ? Integer.parseInt(h.substring(w.length())) : -1;
		double[] s = m[sel], x, v;
		switch (w) {
		case "*IDN": return q ? "SIM," + model + ",0001,1.0" : null;
		case "OUTP":
			if (q) return out ? "1" : "0";
			out = a.equalsIgnoreCase("ON") || a.equals("1");
			return "";
		case "VOLT": if (q) return f(s[0], 2); set(s, nv(a), s[1]); return "";
		case "CURR": if (q) return f(s[1], 3); set(s, s[0], nv(a)); return "";
		case "VOLT:LIM": if (q) return f(uvl, 2); lim(nv(a), ucl); return "";
		case "CURR:LIM": if (q) return f(ucl, 3); lim(uvl, nv(a)); return "";
		case "MEAS:VOLT": return q ? f(meas()[0], 2) : null;
		case "MEAS:CURR": return q ? f(meas()[1], 3) : null;
		case "SYST:STAT": // KPS: V,A,cc,out,run; SDP-3: bit0 CC, bit2 output on, bit9 running
			if (!q) return null;
			x = meas();
			return fam == KPS ? f(x[0], 2) + "," + f(x[1], 3) + "," + (int) x[2] + "," + (out ? 1 : 0) + "," + (run ? 1 : 0)
					: "" + ((int) x[2] | (out ? 4 : 0) | (run ? 512 : 0));
		case "SYST:REM": remote = true; return "";
		case "SYST:LOC": remote = false; return "";
		case "SYST:DATE":
		case "SYST:TIME": {
			boolean dt = w.endsWith("DATE");
			LocalDateTime t = LocalDateTime.now().plus(clk);
			if (q) return dt ? t.getYear() + "," + t.getMonthValue() + "," + t.getDayOfMonth() : t.getHour() + "," + t.getMinute() + "," + t.getSecond();
			int[] p = Arrays.stream(a.split(",")).mapToInt(z -> Integer.parseInt(z.trim())).toArray();
			clk = Duration.between(LocalDateTime.now(), dt ? t.with(LocalDate.of(p[0], p[1], p[2])) : t.with(LocalTime.of(p[0], p[1], p[2])));
			return "";
		}
		case "SYST:PRES": // 0 = the live setting, 1..3 presets
			if (n < 0 || n > 3) return null;
			x = m[n];
			if (q) return f(x[0], 2) + "," + f(x[1], 3);
			v = nvs(a);
			set(x, v[0], v[1]);
			return "";
		case "PROG:DATA":
			if (n == 0 && q) return pEnd + "," + pCyc;
			x = prog[n - 1];
			if (q) return fam == SDP3 ? Math.round(x[0] * 1000) + "," + Math.round(x[1] * 1000) + "," + (int) x[2]
					: f(x[0], 2) + "," + f(x[1], 3) + "," + (int) x[2];
			if (fam == SDP3 && sec) return ""; // write-protected until PROG:SEC OFF
			v = nvs(a);
			x[0] = cl(v[0], VM);
			x[1] = cl(v[1], IM);
			x[2] = v[2];
			return "";
		case "PROG:SEC": sec = !a.equalsIgnoreCase("OFF") && !a.equals("0"); return "";
		case "PROG:SAV":
		case "SYST:UPD:SEC":
		case "SYST:UPD:STAR": return "";
		case "PROG:STAR": {
			String[] p = a.split(",");
			int st = (int) nv(p[0]);
			pEnd = (int) nv(p[1]);
			pCyc = (int) nv(p[2]);
			start(pCyc);
			for (int j = st; j <= pEnd; j++) hold(prog[j - 1], prog[j - 1][2]);
			return "";
		}
		case "PROG:STOP": run = false; return "";
		}
		return null;
	}

	/** Calibration words (COMMON.md): 4 voltage then 4 current points. */
	static String cal(String w, String a) {
		switch (w) {
		case "CAL:PASS?": calOn = a.equals(pass); return calOn ? "1" : "0";
		case "CAL:PASS:NEW?":
			if (!calOn || a.isEmpty()) return "0";
			pass = a;
			return "1";
		case "CAL:REC?":
			if (!calOn) return "0";
			for (int k = 0; k < 8; k++) cal[k] = f(point(k), 2);
			return "1";
		case "CAL:STAR?":
			if (!calOn) return "0";
			lim(VM, IM); // calibration spans the full range
			calTmp = cal.clone();
			return calPoint(calStep = 0);
		case "CAL:NEXT?":
			if (calStep < 0) return "0";
			calTmp[calStep++] = a;
			if (calStep < 8) return calPoint(calStep);
			// after the last point: save, as FIN
		case "CAL:FIN?":
			if (calStep < 0) return "0";
			cal = calTmp;
			calStep = -1;
			return "DONE";
		case "CAL:CANC?": calStep = -1; return "1";
		case "CAL:DATA?": return String.join(",", cal);
		}
		return null;
	}

	static double point(int k) {
		return k < 4 ? VM * PT[k] : IM * PT[k - 4];
	}

	/** The supply goes to calibration point k and names it. */
	static String calPoint(int k) {
		m[sel][k < 4 ? 0 : 1] = point(k);
		out = true;
		return f(point(k), 2) + (k < 4 ? "VOL?" : "CUR?");
	}

	static void start(double cycles) {
		seg.clear();
		runCyc = cycles; // 0 = until stopped
		t0 = System.currentTimeMillis();
		run = true;
	}

	static void hold(double[] r, double sec) {
		step(r, r, sec);
	}

	static void step(double[] r0, double[] r1, double sec) {
		seg.add(new double[] {r0[0], r0[1], r1[0], r1[1], sec * 1000});
	}

	/** Advances a running program to now; it stops after its cycles. */
	static void tick() {
		if (!run) return;
		double tot = 0, el = System.currentTimeMillis() - t0;
		for (double[] g : seg) tot += g[4];
		if (tot <= 0 || runCyc > 0 && el >= tot * runCyc) {
			run = false;
			return;
		}
		el %= tot;
		for (double[] g : seg) {
			if (el < g[4]) {
				rv = g[0] + (g[2] - g[0]) * el / g[4];
				ri = g[1] + (g[3] - g[1]) * el / g[4];
				return;
			}
			el -= g[4];
		}
	}

	/** Measured V, A and 0 = CV / 1 = CC, from the setting (or the running step) and the load. */
	static double[] meas() {
		double v = run ? rv : m[sel][0], i = run ? ri : m[sel][1], a = R > 0 ? v / R : 0;
		return !out ? new double[3] : a <= i ? new double[] {v, a, 0} : new double[] {i * R, i, 1};
	}

	static void set(double[] r, double v, double i) {
		r[0] = cl(v, uvl);
		r[1] = cl(i, ucl);
	}

	/** New limits within the maximum; settings above them are pulled down. */
	static void lim(double v, double i) {
		uvl = cl(v, VM);
		ucl = cl(i, IM);
		for (double[] r : m) set(r, r[0], r[1]);
	}

	/** SSP-8080 range: 16 V/5 A, 27 V/3 A, 36 V/2.2 A. */
	static void chan(int n) {
		cha = n;
		VM = new double[] {16, 27, 36}[n];
		IM = new double[] {5, 3, 2.2}[n];
		lim(VM, IM);
	}

	static double cl(double x, double hi) {
		return Math.max(0, Math.min(x, hi));
	}

	/** Fixed width, zero-padded, never wider than w. */
	static String d(double x, int w) {
		return String.format(Locale.ROOT, "%0" + w + "d", Math.max(0, Math.min(Math.round(x), (long) Math.pow(10, w) - 1)));
	}

	static String i(double x) {
		return "" + Math.round(x);
	}

	static String f(double x, int p) {
		return String.format(Locale.ROOT, "%." + p + "f", x);
	}

	static double num(String s) {
		return Integer.parseInt(s.trim());
	}

	/** "12.0V", "1,5A", "5.0E-4V" -> number. */
	static double nv(String s) {
		return Double.parseDouble(s.trim().replace(',', '.').replaceAll("[A-Za-z]+$", ""));
	}

	/** "12.0V,1.5A,3723S" (also "0,0V,0,0A,0S") -> numbers, split by their units. */
	static double[] nvs(String a) {
		return Arrays.stream(a.split("[VASvas],?")).mapToDouble(PsSim::nv).toArray();
	}
}
