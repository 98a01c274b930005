#!/usr/bin/env python3
"""Recomputes the compiler plugin's <excludes> in pom.xml and README's table of files left out.

Run from the project root after `mvn -q generate-sources` (which unpacks the AARs and makes R):
    python3 .ci/excludes.py [FILE...]
It compiles src/main/java + stubs + R with javac, leaves out each file that fails, and repeats until the rest
compiles; then it writes the files left out, with their first errors, into pom.xml and README.md. Files named on
the command line get their own errors printed.
"""
import collections, glob, json, os, re, subprocess, sys, tempfile

tmp = tempfile.mkdtemp(prefix='excludes.')
subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + tmp + '/cp',
                '-Dmdep.includeScope=provided'], check=True, stdout=subprocess.DEVNULL)
cp = [p for p in open(tmp + '/cp').read().strip().split(':') if p.endswith('.jar')]
aar_classes = tmp + '/aar'
for jar in glob.glob('target/aar/*/classes.jar'):
    subprocess.run(['unzip', '-qo', jar, '-d', aar_classes], check=True)
cp.append(aar_classes)
srcs = sorted(glob.glob('src/main/java/**/*.java', recursive=True))
rest = sorted(glob.glob('stubs/**/*.java', recursive=True)) + sorted(glob.glob('target/generated-sources/r/**/*.java', recursive=True))
excl = {}
while True:
    open(tmp + '/files', 'w').write('\n'.join([f for f in srcs if f not in excl] + rest))
    r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-source', '8', '-target', '8', '-Xmaxerrs', '100000',
                        '-proc:none', '-XDshould-stop.ifNoError=FLOW', '-implicit:none', '-d', tmp + '/out',
                        '-cp', ':'.join(cp), '@' + tmp + '/files'], capture_output=True, text=True)
    errs = collections.OrderedDict()
    lines = r.stderr.splitlines()
    for i, l in enumerate(lines):
        m = re.match(r'^(\S+\.java):(\d+): error: (.*)', l)
        if m:
            detail = ' '.join(s.strip() for s in lines[i + 1:i + 6] if s.strip().startswith(('symbol:', 'location:')))
            errs.setdefault(m.group(1), []).append(m.group(3) + ' ' + detail)
    bad = [f for f in errs if f.startswith('src/main/java')]
    if [f for f in errs if f not in bad]:
        sys.exit('errors outside src/main/java:\n' + r.stderr[-4000:])
    if not bad:
        break
    for f in bad:
        excl[f] = errs[f]
subprocess.run(['rm', '-rf', tmp])
for f in sys.argv[1:]:
    print(('FAILS ' + f + '\n    ' + '\n    '.join(excl[f][:20])) if f in excl else 'OK ' + f)

names = sorted(f[len('src/main/java/'):] for f in excl)
left = set(n.split('/')[-1][:-5] for n in names)


def reason(errors):
    out = []
    for e in errors:
        m = re.search(r'symbol:\s+(class|variable|method) (\S+)(?: location: (?:class|interface|package|variable \S+ of type) (\S+))?', e)
        if 'does not exist' in e:
            r = 'missing package ' + re.search(r'package (\S+) does not exist', e).group(1)
        elif m:
            kind, sym, loc = m.group(1), m.group(2), (m.group(3) or '').split('.')[-1]
            if loc in ('layout', 'id', 'string', 'drawable', 'color', 'dimen', 'style', 'array', 'anim', 'raw', 'menu'):
                r = 'missing resource R.%s.%s' % (loc, sym)
            elif kind == 'class' or (kind == 'variable' and sym[:1].isupper()):
                r = 'needs %s, itself left out' % sym if sym in left else 'missing class ' + sym
            else:
                r = 'missing %s %s%s' % (kind, sym, ' in ' + loc if loc else '')
        else:
            r = e.split(' symbol:')[0][:80]
        r = r.strip()
        if r not in out and not (r.startswith('missing package ') and any(o.endswith(' ' + r[16:]) or (' ' + r[16:] + ',') in o for o in out)):
            out.append(r)
    return '; '.join(out[:3])


# Files left out because the build has a newer copy of the same class or screen: the copy the program uses.
COPIES = {
    'login/LoginActivity': 'activity/loginandregist/LoginActivity', 'login/RegisterActivity': 'activity/loginandregist/RegistFirstStepActivity',
    'login/SmsActivity': 'activity/loginandregist/RegistSecondStepActivity', 'login/VerifyActivity': 'activity/loginandregist/RegistSecondStepActivity',
    'cardexchange/CardExchangeFragment': 'fragment/CardExchangeFragment', 'cardexchange/NewFriendActivity': 'activity/newfriends/NewFriendActivity',
    'cardexchange/QrScanActivity': 'activity/cardexchange/QrScanActivity', 'cardexchange/RadarExchangeDetailActivity': 'activity/cardexchange/RadarExchangeDetailActivity',
    'cardexchange/RadarExchangeNewActivity': 'activity/cardexchange/RadarExchangeActivity', 'controller/InteractionCon': 'network2/InteractionRequest',
    'network/InteractionRequest': 'network2/InteractionRequest', 'network/SecondFriendsClient': 'activity/SecondFriendListActivity',
    'activity/FriendOfCardListActivity': 'activity/SecondFriendListActivity', 'fragment/MineFragment': 'fragment/MyFragment',
    'fragment/MyCardHolderDataHelper': 'fragment/CardListDataHelper', 'fragment/YyCubeFragment': 'fragment/MagicCubeFragment',
    'xmpp/ChatActivity': 'say_say/details_page/chat/ChatDetailsActivity', 'xmpp/MsgShowFragment': 'tim/ui/ConversationFragment, the message tab',
}


def why(n):
    k = n[len('com/valnetec/yunpian/app/'):-5]
    r = reason(excl['src/main/java/' + n])
    return 'older copy of %s; %s' % (COPIES[k], r) if k in COPIES else 'needs more than small mends: ' + r


pom = open('pom.xml').read()
pom = re.sub(r'(<!-- excludes:[^\n]*-->\n).*?( *<!-- end excludes -->)',
             lambda m: m.group(1) + ''.join('            <exclude>%s</exclude>\n' % n for n in names) + m.group(2),
             pom, flags=re.S)
open('pom.xml', 'w').write(pom)
table = '| file (under src/main/java) | why it is left out (first errors) |\n| --- | --- |\n' + \
        ''.join('| %s | %s |\n' % (n, why(n)) for n in names)
readme = open('README.md').read()
readme = re.sub(r'(<!-- excluded -->\n).*?(<!-- end excluded -->)', lambda m: m.group(1) + table + m.group(2), readme, flags=re.S)
open('README.md', 'w').write(readme)
print('%d of %d files compile; %d left out' % (len(srcs) - len(names), len(srcs), len(names)))
