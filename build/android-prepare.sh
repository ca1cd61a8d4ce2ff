#!/usr/bin/env bash
# Prepares the Android parts that Maven can't: the support libraries' classes out of their AARs,
# the view-pager indicator's apklib (sources and resources), and R with the compiled resources by aapt.
set -euo pipefail
t=${1:-target}
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/vpi
for aar in viewpager customview support-compat; do
  unzip -oq $t/aar/$aar.aar classes.jar -d $t/aar/$aar
  unzip -oq $t/aar/$aar/classes.jar -x 'META-INF/*' -d $t/classes
done
# androidx.test:monitor, which Robolectric needs, comes as an AAR too: its classes go with the tests'.
unzip -oq $t/aar/monitor.aar classes.jar -d $t/aar/monitor
unzip -oq $t/aar/monitor/classes.jar -x 'META-INF/*' -d $t/test-classes
unzip -oq $t/aar/library.apklib 'src/*' 'res/*' -d $t/vpi
# Its IcsLinearLayout narrows a method that android-all 35's LinearLayout has as protected, which javac refuses.
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' $t/vpi/src/com/viewpagerindicator/IcsLinearLayout.java
aapt package -f -m --auto-add-overlay --extra-packages com.viewpagerindicator \
  -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -S $t/vpi/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
