#!/usr/bin/env python3
"""Links the app's resources (src/main/res) with those of the AARs (unpacked under target/aars by
aar-classpath.groovy) through Debian's aapt2, into target/resources.ap_, the app's R and one R class
per library package, and writes the test_config.properties that Robolectric reads.
Usage: resources.py framework-res.apk android-all.jar"""
import glob, os, re, shutil, subprocess, sys

FRAMEWORK, ANDROID_ALL = sys.argv[1:3]
T = 'target'
WORK = f'{T}/res-work'
GEN = f'{T}/generated-sources/r'
APK = f'{T}/resources.ap_'
MANIFEST = 'src/main/AndroidManifest.xml'


def run(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.exit(f"{' '.join(cmd[:3])}...: {r.stdout}{r.stderr}")
    return r.stdout


def xml_files(res):
    return glob.glob(f'{res}/**/*.xml', recursive=True)


def newest(paths):
    return max((os.path.getmtime(p) for p in paths), default=0)


aars = sorted(d for d in glob.glob(f'{T}/aars/*') if os.path.isdir(f'{d}/res'))
inputs = xml_files('src/main/res') + glob.glob('src/main/res/**/*', recursive=True) + [MANIFEST, __file__] \
    + glob.glob('src/main/stable-ids.txt') \
    + glob.glob(f'{T}/aars/*/.unpacked')
if os.path.exists(APK) and os.path.getmtime(APK) > newest(inputs) and os.path.isdir(GEN):
    sys.exit(0)
shutil.rmtree(WORK, ignore_errors=True)
shutil.rmtree(GEN, ignore_errors=True)
os.makedirs(WORK)
os.makedirs(GEN)

# 1. aapt2 2.19 knows no <macro>: drop them and put each macro's text in place of @macro/name.
macros = {}
for d in aars:
    for f in xml_files(f'{d}/res'):
        for name, text in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
            macros[name] = text.strip()


def expand(text):
    while '@macro/' in text:
        text = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)
    return text


resdirs = []
for d in aars:
    res = f'{d}/res'
    if any('macro' in open(f, encoding='utf-8').read() for f in xml_files(res)):
        copy = f'{WORK}/{os.path.basename(d)}-res'
        shutil.copytree(res, copy)
        for f in xml_files(copy):
            text = open(f, encoding='utf-8').read()
            text = expand(re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text))
            open(f, 'w', encoding='utf-8').write(text)
        res = copy
    resdirs.append((os.path.basename(d), res))
resdirs.append(('app', 'src/main/res'))

# 2. Framework names that API 29's framework-res.apk lacks get their SDK 35 ids in a small "android"
#    package, passed as a second -I and never packaged.
known = set(re.findall(r'resource 0x[0-9a-f]+ (\w+/\w+)', run('aapt2', 'dump', 'resources', FRAMEWORK)))
used = set()
for _, res in resdirs:
    for f in xml_files(res):
        text = open(f, encoding='utf-8').read()
        used.update(re.findall(r'[@?]android:(\w+/\w+)', text))
        used.update('attr/' + n for n in re.findall(r'name="android:(\w+)"', text))
missing = sorted(u for u in used if u not in known)
extra_apk = f'{WORK}/android-extra.apk'
if missing:
    ids = {}
    for typ in sorted({m.split('/')[0] for m in missing}):
        out = run('javap', '-constants', '-cp', ANDROID_ALL, f'android.R${typ}')
        ids.update({f'{typ}/{n}': int(v) for n, v in re.findall(r'int (\w+) = (-?\d+);', out)})
    lines = []
    for m in missing:
        typ, name = m.split('/')
        if m not in ids:
            continue
        lines.append(f'<public type="{typ}" name="{name}" id="0x{ids[m] & 0xffffffff:08x}"/>')
        lines.append({'attr': f'<attr name="{name}" format="float|color|reference|dimension|integer|string|boolean"/>',
                      'color': f'<color name="{name}">#ff808080</color>'}.get(typ, f'<item type="{typ}" name="{name}">@null</item>'))
    os.makedirs(f'{WORK}/android-extra/values')
    open(f'{WORK}/android-extra/values/values.xml', 'w').write('<resources>\n' + '\n'.join(lines) + '\n</resources>\n')
    open(f'{WORK}/android-extra-manifest.xml', 'w').write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>')
    run('aapt2', 'compile', '--dir', f'{WORK}/android-extra', '-o', f'{WORK}/android-extra.flata')
    run('aapt2', 'link', '-o', extra_apk, '--manifest', f'{WORK}/android-extra-manifest.xml',
        f'{WORK}/android-extra.flata')

# 3. Compile each set, then link: the first library as input, the others and then the app as overlays.
flats = []
for name, res in resdirs:
    flat = f'{WORK}/{name}.flata'
    run('aapt2', 'compile', '--dir', res, '-o', flat)
    flats.append(flat)
cmd = ['aapt2', 'link', '-o', APK, '-I', FRAMEWORK] + (['-I', extra_apk] if missing else []) + \
      ['--manifest', MANIFEST, '--auto-add-overlay', '--java', GEN, '--output-text-symbols', f'{WORK}/R.txt', flats[0]]
for flat in flats[1:]:
    cmd += ['-R', flat]
# Resource ids that the sources write as numbers keep those values (src/main/stable-ids.txt).
if os.path.exists('src/main/stable-ids.txt'):
    cmd += ['--stable-ids', 'src/main/stable-ids.txt']
# The app's assets (terminal colour schemes, fonts) are packed into the same resources file.
if os.path.isdir('src/main/assets'):
    cmd += ['-A', 'src/main/assets']
run(*cmd)

# 4. One R class per library package, from its R.txt names with the final ids (names no longer in the
#    linked table are left out), non-final as Android's own build writes them.
final = {}
for line in open(f'{WORK}/R.txt'):
    kind, typ, name, value = line.rstrip('\n').split(' ', 3)
    final[(typ, name)] = (kind, value)
app_package = re.search(r'package="([^"]+)"', open(MANIFEST).read()).group(1)
packages = {}
for d in aars:
    if not os.path.exists(f'{d}/R.txt'):
        continue
    package = re.search(r'package="([^"]+)"', open(f'{d}/AndroidManifest.xml').read()).group(1)
    if package == app_package:
        continue
    fields = packages.setdefault(package, {})
    for line in open(f'{d}/R.txt'):
        parts = line.split(' ', 3)
        if len(parts) == 4 and (parts[1], parts[2]) in final:
            fields.setdefault(parts[1], set()).add(parts[2])
for package, types in packages.items():
    out = [f'package {package};', '', 'public final class R {']
    for typ in sorted(types):
        out.append(f'  public static final class {typ} {{')
        for name in sorted(types[typ]):
            kind, value = final[(typ, name)]
            out.append(f'    public static {kind} {name} = {"new int[]" + value if kind == "int[]" else value};')
        out.append('  }')
    out.append('}')
    path = f'{GEN}/{package.replace(".", "/")}/R.java'
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w').write('\n'.join(out) + '\n')

# 5. What Robolectric reads in its default (binary) resource mode.
config = f'{T}/test-classes/com/android/tools/test_config.properties'
os.makedirs(os.path.dirname(config), exist_ok=True)
open(config, 'w').write(f'android_merged_manifest={os.path.abspath(MANIFEST)}\n'
                        f'android_resource_apk={os.path.abspath(APK)}\n'
                        f'android_custom_package={app_package}\n')
