#!/usr/bin/env python3
# Placeholder-image maker for the stub servers' data (stubs/servers/data): writes one small PNG holding one solid
# shape in one colour on a transparent ground. Usage: make_png.py OUT WIDTH HEIGHT rect|circle|triangle|diamond RRGGBB
import struct, sys, zlib

def inside(shape, x, y, w, h):
	u, v = (x + 0.5) / w, (y + 0.5) / h
	if shape == "circle":
		return (u - 0.5) ** 2 + (v - 0.5) ** 2 <= 0.2
	if shape == "triangle":
		return v >= 0.1 and abs(u - 0.5) <= (v - 0.1) * 0.55
	if shape == "diamond":
		return abs(u - 0.5) + abs(v - 0.5) <= 0.45
	return True

def png(w, h, shape, rgb):
	on = bytes(rgb) + b"\xff"
	rows = b"".join(b"\0" + b"".join(on if inside(shape, x, y, w, h) else b"\0\0\0\0" for x in range(w)) for y in range(h))
	def chunk(kind, data):
		return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
	return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
		+ chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))

if __name__ == "__main__":
	out, w, h, shape, colour = sys.argv[1:6]
	with open(out, "wb") as f:
		f.write(png(int(w), int(h), shape, bytes.fromhex(colour)))
