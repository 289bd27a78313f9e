#!/usr/bin/env python3
# Writes the placeholder frame art that AlbumSelectActivity.applyLayout names: one 24x24 solid PNG per
# drawable, f{grid}_{slot} coloured by slot (hue) and grid (lightness), box{grid} by grid.
import colorsys, re, struct, sys, zlib

def png(path, rgb, size=24):
    raw = b"".join(b"\0" + bytes(rgb) * size for _ in range(size))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))

def rgb(h, l, s):
    return [round(c * 255) for c in colorsys.hls_to_rgb(h % 1.0, l, s)]

src, out = sys.argv[1], sys.argv[2]
for name in sorted(set(re.findall(r"R\.drawable\.((?:f\d+_\d+)|(?:box\d+))", open(src).read()))):
    nums = [int(n) for n in re.findall(r"\d+", name)]
    if name.startswith("f"):
        colour = rgb((nums[1] - 1) / 9.0, 0.55 + 0.2 * (nums[0] % 3) / 2, 0.7)
    else:
        colour = rgb(nums[0] / 41.0, 0.7, 0.5)
    png("%s/%s.png" % (out, name), colour)
