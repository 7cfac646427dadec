#!/usr/bin/perl
# Rewrites AAR res/ XML (written for aapt2) into something aapt v1 accepts.
# Usage: find DIR -name '*.xml' -print0 | fix-aar-res.pl   (edits in place; one process so macros from any
#        file are known everywhere - xargs could split the list)
use strict; use warnings;
my %macro;
my @files = do { local $/ = "\0"; map { chomp; $_ } <STDIN> };
my %text;
for my $f (@files) { local $/; open my $h, '<', $f or die "$f: $!"; $text{$f} = <$h>; close $h; }
# 1. <macro name="x">value</macro> (aapt2 only): collect, then inline every @macro/x and drop the macro
for my $f (@files) {
  while ($text{$f} =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}sg) { $macro{$1} = $2; }
}
for my $f (@files) {
  my $t = $text{$f}; my $o = $t;
  $t =~ s{[ \t]*<macro\s+name="[^"]+"\s*>.*?</macro>\s*\n?}{}sg;
  for (1..5) { last unless $t =~ s{\@macro/([A-Za-z0-9_.]+)}{ exists $macro{$1} ? $macro{$1} : die "unknown macro $1 in $f" }ge; }
  # 2. <id name="x"/> (aapt2 form) -> <item type="id" name="x"/>
  $t =~ s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  $t =~ s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
  # 3. <attr name="android:foo" format=".."/> inside declare-styleable re-defines a framework attr for aapt v1
  $t =~ s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
  $t =~ s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;
  # 4. <dimen name="x">30%</dimen>: aapt v1 only takes fractions in the <item type="dimen"> form
  $t =~ s{<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen">$2</item>}g;
  if ($t ne $o) { open my $h, '>', $f or die; print $h $t; close $h; }
}
